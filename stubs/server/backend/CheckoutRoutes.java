// Stand-in backend routes (part of StubServer): cart, checkout and payment.
package backend;

final class CheckoutRoutes {
    static void register(StubServer s) {
    }
}
