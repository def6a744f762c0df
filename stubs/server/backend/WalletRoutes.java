// Stand-in backend routes (part of StubServer): wallet, cash-out and complaints.
package backend;

final class WalletRoutes {
    static void register(StubServer s) {
    }
}
