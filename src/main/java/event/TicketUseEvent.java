/*
 * Event carrying a list of TicketUseItem; the constructor stores the list reference it is given,
 * not a copy of it.
 */
package event;

import com.calnotro.facai.bean.TicketUseItem;

import java.util.ArrayList;

public class TicketUseEvent {
    public ArrayList<TicketUseItem> tickets;

    public TicketUseEvent(ArrayList<TicketUseItem> tickets) {
        this.tickets = tickets;
    }
}
