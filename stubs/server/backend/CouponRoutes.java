// Stand-in backend routes (part of StubServer): addresses, coupons, points and VIP level.
package backend;

final class CouponRoutes {
    static void register(StubServer s) {
    }
}
