/*
 * Drives the schedule split dialog, opened from a calculation page, for a plan whose apply amount
 * converts at rate 7 into a pay currency of precision 2. The helpers read one entry column as
 * strings and set a row's apply amount, which the plugin sees as a change only when the value is
 * not equal to the old one. The tests cover the values on opening and how the last row or an added
 * row takes the remaining balance. They also cover draft conversion, adding and deleting rows,
 * quota splitting and what returndata hands back, including the draft lock list that passes
 * between the two pages' caches.
 */
package kd.tmc.psd.formplugin.payscheprocessor.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.host.Host;
import kd.tmc.psd.HostTestSupport;
import kd.tmc.psd.business.service.paysche.data.calc.PayScheCalcModel;

public class PayScheSplitPluginTest extends HostTestSupport {
    /**
     * The calc page that the last dialog opened from, whose cache is checked after returndata.
     */
    private IFormView calcPage;

    /** Opens the dialog from a calculation page for a plan of 1000 paid at 7 per unit. */
    private IFormView open(String applyAmt, boolean isFund, boolean isDraft, String quotation) {
        save("bd_currency", "id", 1L, "amtprecision", 2);
        PayScheCalcModel plan = new PayScheCalcModel();
        plan.setId(900L);
        plan.setScheNumber("PS9");
        plan.setOrgId(100L);
        plan.setPayeeName("A");
        plan.setApplyCurrencyId(2L);
        plan.setCurrencyId(1L);
        plan.setApplyAmt(new BigDecimal(applyAmt));
        // The amount is the apply amount times 7, so 1000 gives 7000, and the draft amount starts
        // equal to it.
        plan.setAmount(new BigDecimal(applyAmt).multiply(BigDecimal.valueOf(7)));
        plan.setDraftAmt(plan.getAmount());
        plan.setQuotation(quotation);
        plan.setExchangeRate(BigDecimal.valueOf(7));
        FormShowParameter calc = new FormShowParameter();
        calc.setFormId("psd_schebillcalc");
        calcPage = Host.open(calc);
        // The dialog is expected to copy this lock list on opening and to write its own value back
        // on return.
        calcPage.getPageCache().put("draftbilllock", "[3001]");
        Host.bind("psd_schesplit", PayScheSplitPlugin::new);
        FormShowParameter split = new FormShowParameter();
        split.setFormId("psd_schesplit");
        split.setCustomParam("key_splitModelData", JSON.toJSONString(plan));
        split.setCustomParam("isfund", isFund);
        split.setCustomParam("isdraft", isDraft);
        split.setCustomParam("KEY_PROCESSOR_INFO", "{\"orgId\":100,\"dimType\":\"org\"}");
        calcPage.showForm(split);
        return calcPage.lastForm();
    }

    private static List<String> column(IFormView dialog, String field) {
        return dialog.getModel().getEntryEntity("entryentity").stream().map(row -> row.getString(field)).collect(Collectors.toList());
    }

    private static void edit(IFormView dialog, int row, String applyAmt) {
        // BigDecimal equals compares scale, so setting 300.00 after 300 still counts as a change.
        dialog.getModel().setValue("e_applyamt", new BigDecimal(applyAmt), row);
    }

    @Test
    public void openingShowsThePlanInOneRowAndTakesTheLockData() {
        IFormView dialog = open("1000", true, false, "0");
        IDataModel model = dialog.getModel();
        assertEquals(List.of("PS9", 100L, "A", 2L, 1L, new BigDecimal("1000"), true, false, BigDecimal.ZERO),
                List.of(model.getValue("billno"), model.getValue("org"), model.getValue("recname"), model.getValue("applycurrency"),
                        model.getValue("paycurrency"), model.getValue("applyamt"), model.getValue("isfund"), model.getValue("isdraft"),
                        model.getValue("splitbalance")));
        // The single row carries the plan's id, its full apply amount and seq 1, leaving no split
        // balance.
        assertEquals(List.of("900"), column(dialog, "e_id"));
        assertEquals(List.of("1000"), column(dialog, "e_applyamt"));
        assertEquals(List.of("1"), column(dialog, "seq"));
        assertEquals("[3001]", dialog.getPageCache().get("draftbilllock"));
    }

    @Test
    public void editingARowMakesTheLastRowTakeTheRest() {
        IFormView dialog = open("1000", true, false, "0");
        dialog.invokeOperation("addrow");
        // With two rows, editing the first to 300 makes the last take 1000 − 300 = 700. The
        // amounts are times 7 at two decimal places, and both balances are zero.
        edit(dialog, 0, "300");
        assertEquals(List.of("300", "700"), column(dialog, "e_applyamt"));
        assertEquals(List.of("2100.00", "4900.00"), column(dialog, "e_amount"));
        assertEquals(List.of(new BigDecimal("1000"), BigDecimal.ZERO, new BigDecimal("0.00")), List.of(dialog.getModel().getValue("scheamt"),
                dialog.getModel().getValue("splitbalance"), dialog.getModel().getValue("schebalance")));
        // After the last row itself is set to 600, re-entering 300 as 300.00 leaves it at 600. The
        // balances still follow: 1000 − 300.00 − 600 = 100.00 and 100.00 × 7 = 700.00.
        edit(dialog, 1, "600");
        edit(dialog, 0, "300.00");
        assertEquals(List.of("300.00", "600"), column(dialog, "e_applyamt"));
        assertEquals(List.of("2100.00", "4200.00"), column(dialog, "e_amount"));
        assertEquals(List.of(new BigDecimal("100.00"), new BigDecimal("700.00")),
                List.of(dialog.getModel().getValue("splitbalance"), dialog.getModel().getValue("schebalance")));
        // A first row above the plan leaves the last row at 0 rather than −200.
        edit(dialog, 0, "1200");
        assertEquals(List.of("1200", "0"), column(dialog, "e_applyamt"));
    }

    @Test
    public void draftModeConvertsIntoTheDraftAmountUnderIndirectQuotation() {
        IFormView dialog = open("1000", false, true, "1");
        dialog.invokeOperation("addrow");
        // Quotation 1 divides by the rate and rounds to two places: 100 / 7 = 14.29 and 900 / 7 =
        // 128.57.
        edit(dialog, 0, "100");
        assertEquals(List.of("14.29", "128.57"), column(dialog, "e_draftamt"));
        assertEquals(List.of("100", "900"), column(dialog, "e_applyamt"));
    }

    @Test
    public void addAndDeleteRowsKeepThePlanAmount() {
        IFormView dialog = open("1000", true, false, "0");
        edit(dialog, 0, "400");
        // The first added row takes the balance of 600; the second gets 0, since none is left.
        dialog.invokeOperation("addrow");
        dialog.invokeOperation("addrow");
        assertEquals(List.of("400", "600", "0"), column(dialog, "e_applyamt"));
        assertEquals("4200.00", column(dialog, "e_amount").get(1));
        dialog.<EntryGrid>getControl("entryentity").selectRows(1);
        // Deleting the 600 row renumbers seq, and the last row takes the freed 600.
        dialog.invokeOperation("deleterow");
        assertEquals(List.of("400", "600"), column(dialog, "e_applyamt"));
        assertEquals(List.of("1", "2"), column(dialog, "seq"));
        dialog.<EntryGrid>getControl("entryentity").selectRows(0, 1);
        dialog.invokeOperation("deleterow");
        assertTrue(column(dialog, "e_id").isEmpty());
        // With no rows the whole 1000 is balance, which the next added row takes.
        assertEquals(new BigDecimal("1000"), dialog.getModel().getValue("splitbalance"));
        dialog.invokeOperation("addrow");
        assertEquals(List.of("1000"), column(dialog, "e_applyamt"));
        dialog.<EntryGrid>getControl("entryentity").selectRows();
        dialog.invokeOperation("deleterow");
        assertEquals(List.of("error: 请选择要删除的分录数据。"), dialog.getShown());
    }

    @Test
    public void anAddedRowTakesTheBalanceOnlyWhenItHasThePlansSign() {
        // A −400 row on a −1000 plan leaves −600, which the added row takes because it shares the
        // plan's sign.
        IFormView dialog = open("-1000", true, false, "0");
        edit(dialog, 0, "-400");
        dialog.invokeOperation("addrow");
        assertEquals(List.of("-400", "-600"), column(dialog, "e_applyamt"));
        Host.reset();
        dialog = open("1000", true, false, "0");
        // A balance of −200 on a positive plan has the wrong sign, so the added row gets 0.
        edit(dialog, 0, "1200");
        dialog.invokeOperation("addrow");
        assertEquals(List.of("1200", "0"), column(dialog, "e_applyamt"));
    }

    @Test
    public void quotaSplitFillsTheBalanceWithRowsOfTheLimit() {
        IFormView dialog = open("1000", true, false, "0");
        // With no balance the quota dialog is not opened, the operation gives null and a tip is
        // shown.
        assertNull(dialog.invokeOperation("openquotasplit"));
        assertEquals(List.of("tip: 拆分余额不足，必须大于0。"), dialog.getShown());
        dialog.invokeOperation("addrow");
        edit(dialog, 0, "400");
        // Rows 400 and 0 leave a balance of 600, and the quota dialog gets the apply currency 2.
        edit(dialog, 1, "0");
        dialog.invokeOperation("openquotasplit");
        FormShowParameter quota = lastForm(dialog);
        assertEquals(List.of("psd_quotasplit", 2L), List.of(quota.getFormId(), quota.getCustomParam("applycurrency")));
        // Quota 250 splits 600 into 250, 250 and 100. The zero row is not kept, so four rows
        // result and the balance is 0.
        close(dialog.lastForm(), new BigDecimal("250"));
        assertEquals(List.of("400", "250", "250", "100"), column(dialog, "e_applyamt"));
        assertEquals(List.of("2800.00", "1750.00", "1750.00", "700.00"), column(dialog, "e_amount"));
        assertEquals(BigDecimal.ZERO, dialog.getModel().getValue("splitbalance"));
        // Index 1, because index 0 holds the earlier tip.
        assertEquals("success: 定额拆分成功。", dialog.getShown().get(1));

        Host.reset();
        dialog = open("1000", true, false, "0");
        dialog.invokeOperation("addrow");
        dialog.invokeOperation("addrow");
        edit(dialog, 0, "400");
        // After the last row took 600 and was then reset, the rows are 400, 0 and 0. Quota 500
        // gives 500 and 100 in place of both zero rows.
        edit(dialog, 2, "0");
        dialog.invokeOperation("openquotasplit");
        close(dialog.lastForm(), new BigDecimal("500"));
        assertEquals(List.of("400", "500", "100"), column(dialog, "e_applyamt"));
        assertEquals(List.of("2800.00", "3500.00", "700.00"), column(dialog, "e_amount"));
    }

    @Test
    public void returnDataHandsTheRowsBackOnlyWhenTheyAddUp() {
        IFormView dialog = open("1000", true, false, "0");
        dialog.invokeOperation("addrow");
        // Rows 1000 and 0 are rejected, and so are 700 and 200, which leave 100 unassigned. Both
        // attempts show errors and the dialog stays open.
        dialog.invokeOperation("returndata");
        edit(dialog, 0, "700");
        edit(dialog, 1, "200");
        dialog.invokeOperation("returndata");
        assertEquals(2, dialog.getShown().size());
        assertTrue(dialog.getShown().stream().allMatch(s -> s.startsWith("error: ")));
        assertFalse(dialog.isClosed());
        edit(dialog, 1, "300");
        // A lock list changed in the dialog's cache goes back to the calc page's cache on return.
        dialog.getPageCache().put("draftbilllock", "[3001,3002]");
        dialog.invokeOperation("returndata");
        assertTrue(dialog.isClosed());
        // The return data is a JSON array of plan models, one per row, holding the split apply
        // amounts.
        List<PayScheCalcModel> rows = JSON.parseArray((String) dialog.getReturnData(), PayScheCalcModel.class);
        assertEquals(List.of(new BigDecimal("700"), new BigDecimal("300")), rows.stream().map(PayScheCalcModel::getApplyAmt).collect(Collectors.toList()));
        assertEquals("[3001,3002]", calcPage.getPageCache().get("draftbilllock"));
    }
}
