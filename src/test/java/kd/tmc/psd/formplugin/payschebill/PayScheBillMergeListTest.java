/*
 * Tests PayScheBillMergeList. The mergepayschevalid operation opens a rule lookup, groups the
 * selected bills by the chosen rule's fields and caches the groups as JSON under payScheGroupList.
 * A confirm with the counts follows. Yes runs mergepaysche with those groups, and both Yes and
 * Cancel clear the cache.
 */
package kd.tmc.psd.formplugin.payschebill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.tmc.psd.HostTestSupport;

public class PayScheBillMergeListTest extends HostTestSupport {
    private static final String BILL = "psd_schedulebill";
    private static final String RULE = "psd_autocombinerule";

    /**
     * Saves a rule with one entry row per field name in feildvalue; enable is "1" or "0".
     */
    private static void rule(long id, String enable, String... calcProps) {
        Object[][] rows = new Object[calcProps.length][];
        for (int i = 0; i < calcProps.length; i++) {
            rows[i] = new Object[]{"feildvalue", calcProps[i]};
        }
        save(RULE, "id", id, "enable", enable, "entryentity", rows(rows));
    }

    /** Validates the selection, chooses the rule and gives the cached groups. */
    private static Set<Set<Long>> groupBy(IFormView list, long ruleId) {
        list.invokeOperation("mergepayschevalid");
        ListSelectedRowCollection chosen = new ListSelectedRowCollection();
        chosen.add(new ListSelectedRow(ruleId));
        close(list.lastForm(), chosen);
        // The cached JSON is read into sets, so the assertions ignore the order of groups and of
        // ids within them.
        return new HashSet<>(JSON.parseObject(list.getPageCache().get("payScheGroupList"), new TypeReference<List<Set<Long>>>() {}));
    }

    @Test
    public void mergeGroupsTheSelectionByTheChosenRuleAndMergesOnOk() {
        rule(70L, "1", "payeeName", "currencyId");
        rule(71L, "0", "payeeName");
        save(BILL, "id", 1L, "recname", "A", "paycurrency", 1L);
        save(BILL, "id", 2L, "recname", "A", "paycurrency", 1L);
        save(BILL, "id", 3L, "recname", "B", "paycurrency", 1L);
        save(BILL, "id", 4L, "recname", "A", "paycurrency", 2L);
        IFormView list = openList(BILL, PayScheBillMergeList::new);
        list.select(1L, 2L, 3L, 4L);
        // Bills 1 and 2 agree on recname and paycurrency, bill 3 differs in payee and bill 4 in
        // currency.
        assertEquals(Set.of(Set.of(1L, 2L), Set.of(3L), Set.of(4L)), groupBy(list, 70L));
        assertEquals("mergepayschevalid [1, 2, 3, 4] {bos_skip_op_batch=true}", ops().get(0));
        // The rule lookup lists only the enabled rule 70.
        assertEquals(List.of(70L), listed(list.getForms().get(0)));
        // Counts: 4 selected, 2 merged, 2 not merged, and 3 processors in all, one per group.
        assertEquals(List.of("confirm: " + String.format("所选合并笔数共%1$s笔，合并成功%2$s笔，未合并成功%3$s笔，共计生成%4$s笔排程处理单，请确认是否执行？", 4, 2, 2, 3)),
                list.getShown());
        String groups = list.getPageCache().get("payScheGroupList");
        list.answerConfirm(MessageBoxResult.Yes);
        // mergepaysche receives the exact cached group JSON as an option and skips operation
        // batching.
        assertEquals("mergepaysche [1, 2, 3, 4] {payScheGroupList=" + groups + ", bos_skip_op_batch=true}", ops().get(1));
        assertNull(list.getPageCache().get("payScheGroupList"));

        groupBy(list, 70L);
        list.answerConfirm(MessageBoxResult.Cancel);
        assertNull(list.getPageCache().get("payScheGroupList"));
        // Closing the lookup without a choice shows nothing new and runs only the validation,
        // leaving two shown confirms and four operations.
        list.invokeOperation("mergepayschevalid");
        close(list.lastForm(), null);
        assertEquals(2, list.getShown().size());
        assertEquals(4, ops().size());
    }

    @Test
    public void emptyValuesGroupTogetherAndARuleWithoutBillFieldsMakesOneGroup() {
        rule(70L, "1", "payeeName");
        rule(72L, "1", "payTags", "applyAmt", "unknown");
        save(BILL, "id", 1L, "recname", "A", "paytags", 5L);
        save(BILL, "id", 2L);
        save(BILL, "id", 3L, "paytags", 6L);
        IFormView list = openList(BILL, PayScheBillMergeList::new);
        list.select(1L, 2L, 3L);
        // Bills 2 and 3 have no recname, so their empty values form one group.
        assertEquals(Set.of(Set.of(1L), Set.of(2L, 3L)), groupBy(list, 70L));
        // Bills 1 and 3 differ in paytags, yet rule 72 puts all three in one group, so none of its
        // fields splits them.
        assertEquals(Set.of(Set.of(1L, 2L, 3L)), groupBy(list, 72L));
    }
}
