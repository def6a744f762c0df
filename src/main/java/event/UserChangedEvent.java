/*
 * Empty marker event type without fields; only its class carries meaning.
 */
package event;

public class UserChangedEvent {
}
