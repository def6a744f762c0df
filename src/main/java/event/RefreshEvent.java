/*
 * Fieldless marker event; receivers act on its type alone.
 */
package event;

public class RefreshEvent {
}
