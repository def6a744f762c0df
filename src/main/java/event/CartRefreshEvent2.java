/*
 * Empty marker type, kept apart from CartRefreshEvent so handlers can subscribe to each one
 * separately.
 */
package event;

public class CartRefreshEvent2 {
}
