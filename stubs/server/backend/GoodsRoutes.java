// Stand-in backend routes (part of StubServer): good detail, buying, favourites, packages, flash sale, pre-sale.
package backend;

final class GoodsRoutes {
    static void register(StubServer s) {
    }
}
