/*
 * Fieldless event type; receivers can only react to its arrival, not to any data.
 */
package event;

public class ContractCloseEvent {
}
