/*
 * Converts one ticket JSON object into a new Ticket, copying product, contact, validity window and
 * state keys only when present. id and no are read as longs; every other field is read with
 * getString.
 */
package com.valdanor.groupon.parsers;

import com.valdanor.groupon.models.Ticket;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts a Ticket
 */
public class TicketParser extends AbstractParser<Ticket> {

    /** {@inheritDoc} */
    @Override
    public Ticket parse(JSONObject json) throws JSONException {
        Ticket ticket = new Ticket();
        if (json.has("beginTime")) {
            // beginTime, endTime and userTime remain unparsed strings.
            ticket.setBeginTime(json.getString("beginTime"));
        }
        if (json.has("email")) {
            ticket.setEmail(json.getString("email"));
        }
        if (json.has("endTime")) {
            ticket.setEndTime(json.getString("endTime"));
        }
        if (json.has("id")) {
            ticket.setId(json.getLong("id"));
        }
        if (json.has("mobile")) {
            ticket.setMobile(json.getString("mobile"));
        }
        if (json.has("no")) {
            // Unlike the order parsers, the ticket number no goes through getLong, so a
            // non-numeric number fails the whole ticket with JSONException.
            ticket.setNo(json.getLong("no"));
        }
        if (json.has("proFullName")) {
            ticket.setProFullName(json.getString("proFullName"));
        }
        if (json.has("proName")) {
            ticket.setProName(json.getString("proName"));
        }
        if (json.has("proUrl")) {
            ticket.setProUrl(json.getString("proUrl"));
        }
        if (json.has("state")) {
            // state and ticketState are separate keys stored side by side; neither is derived from
            // the other.
            ticket.setState(json.getString("state"));
        }
        if (json.has("ticketState")) {
            ticket.setTicketState(json.getString("ticketState"));
        }
        if (json.has("userTime")) {
            ticket.setUserTime(json.getString("userTime"));
        }
        if (json.has("validateMode")) {
            ticket.setValidateMode(json.getString("validateMode"));
        }
        if (json.has("smallImg")) {
            ticket.setSmallImg(json.getString("smallImg"));
        }
        return ticket;
    }

}
