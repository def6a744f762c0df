/*
 * Marker event with no fields; its class alone is the whole message.
 */
package event;

public class CateChangedEvent {
}
