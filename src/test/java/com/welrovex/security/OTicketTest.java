package com.welrovex.security;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class OTicketTest {

    @Test
    void ticketVerifiesOnlyWithTheSignersPublicKey() {
        RSA signer = new RSA(192);
        RSA other = new RSA(192);
        String content = "user=alice,home=/alice/,expires=1234567890";

        String signature = new OTicket(content).sign(signer.getPrivate());

        assertTrue(new OTicket(content).verify(signer.getPublic(), signature));
        assertFalse(new OTicket(content).verify(other.getPublic(), signature));
        assertFalse(new OTicket(content + "!").verify(signer.getPublic(), signature));
        assertFalse(new OTicket("user=ecila,home=/alice/,expires=1234567890").verify(signer.getPublic(), signature));
    }
}
