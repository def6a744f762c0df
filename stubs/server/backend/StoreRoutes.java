// Stand-in backend routes (part of StubServer): the micro-store (store host paths).
package backend;

final class StoreRoutes {
    static void register(StubServer s) {
    }
}
