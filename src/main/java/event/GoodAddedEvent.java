/*
 * Event carrying one int, sysNo, which is set once through the constructor.
 */
package event;

public class GoodAddedEvent {
    public int sysNo;

    public GoodAddedEvent(int sysNo) {
        this.sysNo = sysNo;
    }
}
