/*
 * Loads the list of calc-to-bill property mappings from a JSON array resource. Each element
 * becomes one immutable entry.
 */
package kd.tmc.psd.business.service.paysche.data.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 排程字段配置: maps a schedule calc property to a schedule bill property, read from the
 * resource payscheconfig.json shipped with the module.
 */
public class PayScheConfigData {
    private final String scheCalcProp;
    private final String scheBillProp;
    private final boolean unique;

    public PayScheConfigData(String scheCalcProp, String scheBillProp, boolean unique) {
        this.scheCalcProp = scheCalcProp;
        this.scheBillProp = scheBillProp;
        this.unique = unique;
    }

    /**
     * The relative name is resolved against this class's package. Each call reads and parses the
     * file again. A missing unique flag reads as false, and an IOException is rethrown as
     * IllegalStateException; try-with-resources closes the stream either way.
     */
    public static List<PayScheConfigData> load() {
        try (InputStream in = PayScheConfigData.class.getResourceAsStream("payscheconfig.json")) {
            return JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8), JSONObject.class).stream()
                    .map(o -> new PayScheConfigData(o.getString("scheCalcProp"), o.getString("scheBillProp"), o.getBooleanValue("unique")))
                    .collect(Collectors.toList());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getScheCalcProp() {
        return scheCalcProp;
    }

    public String getScheBillProp() {
        return scheBillProp;
    }

    public boolean isUnique() {
        return unique;
    }
}
