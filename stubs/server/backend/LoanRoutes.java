// Stand-in backend routes (part of StubServer): the loan module.
package backend;

final class LoanRoutes {
    static void register(StubServer s) {
    }
}
