/*
 * Tests the schedule service from PayScheServiceFactory against bills saved in the test store. A
 * create request is refused with one message per bill not in the unscheduled state, and nothing is
 * saved. The org-and-date variant picks bills by org, unscheduled status, expected-date window and
 * pay currency.
 */
package kd.tmc.psd.business.service.paysche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import kd.bos.host.Store;
import kd.tmc.psd.HostTestSupport;
import kd.tmc.psd.business.service.paysche.data.PayScheProcessResult;
import kd.tmc.psd.business.service.paysche.service.PayScheServiceFactory;

public class PayScheServiceTest extends HostTestSupport {
    private static final String BILL = "psd_schedulebill";

    @Test
    public void aRefusedCreateSavesNothingAndGivesOneMessagePerCause() {
        // Bill 1 is already scheduled and is the only cause of refusal; bill 2 is unscheduled.
        save(BILL, "id", 1L, "billno", "PS1", "company", 100L, "schedulstatus", "yetschedule");
        save(BILL, "id", 2L, "billno", "PS2", "company", 100L, "schedulstatus", "noschedule");
        IPayScheService service = PayScheServiceFactory.getPayScheService();
        PayScheProcessResult<Long> result = service.createNewProcessor(List.of(1L, 2L));
        // Exactly one message, naming PS1; the unscheduled PS2 adds none.
        assertEquals(1, result.getErrMsgList().size());
        assertTrue(result.getErrMsgList().get(0).contains("PS1"));
        // Nothing is saved: bill 2 keeps its status and records no processor id.
        assertEquals(List.of("noschedule", ""), List.of(stored(BILL, 2L).get("schedulstatus"), stored(BILL, 2L).getString("schedealid")));
        // An id with no saved bill also gives exactly one message.
        assertEquals(1, service.createNewProcessorByStartEndDate(List.of(99L)).getErrMsgList().size());
        assertTrue(Store.query("psd_schedealbill", "id", null).isEmpty());
    }

    @Test
    public void theOrgAndDateVariantTakesTheOrgsUnscheduledBillsInTheWindowAndCurrencies() {
        save(BILL, "id", 1L, "company", 100L, "schedulstatus", "noschedule", "paycurrency", 1L, "expectdate", day(1));
        save(BILL, "id", 2L, "company", 100L, "schedulstatus", "noschedule", "paycurrency", 1L, "expectdate", day(5));
        save(BILL, "id", 3L, "company", 100L, "schedulstatus", "noschedule", "paycurrency", 1L, "expectdate", day(6));
        save(BILL, "id", 4L, "company", 100L, "schedulstatus", "noschedule", "paycurrency", 2L, "expectdate", day(3));
        save(BILL, "id", 5L, "company", 200L, "schedulstatus", "noschedule", "paycurrency", 1L, "expectdate", day(3));
        save(BILL, "id", 6L, "company", 100L, "schedulstatus", "yetschedule", "paycurrency", 1L, "expectdate", day(3));
        IPayScheService service = PayScheServiceFactory.getPayScheService();
        service.setFund(true);
        // The window runs from bill 1's day(1) to bill 2's day(5), with currencies 1 and 3. Bill 3
        // is past the window at day(6), bill 4 has currency 2, bill 5 belongs to org 200 and bill
        // 6 is already scheduled. So only bills 1 and 2 get the new processor id, and the rest
        // keep 0.
        PayScheProcessResult<Long> result = service.createNewProcessor(100L, stored(BILL, 1L).getDate("expectdate"),
                stored(BILL, 2L).getDate("expectdate"), List.of(1L, 3L));
        assertTrue(result.isSuccess());
        assertEquals(List.of(result.getResult(), result.getResult(), 0L, 0L, 0L, 0L), List.of(1L, 2L, 3L, 4L, 5L, 6L).stream()
                .map(id -> stored(BILL, id).getLong("schedealid")).collect(java.util.stream.Collectors.toList()));
        // The processor carries isfund true, as set on the service before the call.
        assertEquals(true, stored("psd_schedealbill", result.getResult()).get("isfund"));
    }
}
