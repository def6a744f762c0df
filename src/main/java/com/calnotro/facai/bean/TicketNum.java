/*
 * Has no fields; TicketUserData uses it as the type of its Dics field.
 */
package com.calnotro.facai.bean;

public class TicketNum {
}
