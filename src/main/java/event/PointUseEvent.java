/*
 * Event carrying a single int point value that is given to its constructor.
 */
package event;

public class PointUseEvent {
    public int point;

    public PointUseEvent(int point) {
        this.point = point;
    }
}
