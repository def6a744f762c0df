// Stand-in backend routes (part of StubServer): account and profile.
package backend;

final class AccountRoutes {
    static void register(StubServer s) {
    }
}
