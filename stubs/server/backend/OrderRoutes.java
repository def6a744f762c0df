// Stand-in backend routes (part of StubServer): orders and returns.
package backend;

final class OrderRoutes {
    static void register(StubServer s) {
    }
}
