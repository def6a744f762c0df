// Stand-in backend routes (part of StubServer): home page and content.
package backend;

final class HomeRoutes {
    static void register(StubServer s) {
    }
}
