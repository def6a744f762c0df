// Stand-in backend routes (part of StubServer): categories, goods lists and search.
package backend;

final class CatalogueRoutes {
    static void register(StubServer s) {
    }
}
