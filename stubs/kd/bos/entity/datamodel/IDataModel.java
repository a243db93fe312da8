/*
 * Stand-in of the form platform (see README): a page's data. setValue reports a change of value to
 * the page, except between beginInit and endInit (the host also opens pages inside them). Entry rows
 * are those of the record's entry collection and carry seq = position + 1.
 */
package kd.bos.entity.datamodel;

import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.FieldProp;

public class IDataModel {
    private final DynamicObject dataEntity;
    private final Consumer<PropertyChangedArgs> listener;
    private int initDepth;

    public IDataModel(DynamicObject dataEntity, Consumer<PropertyChangedArgs> listener) {
        this.dataEntity = dataEntity;
        this.listener = listener;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public Object getValue(String name) {
        return dataEntity.get(name);
    }

    public void setValue(String name, Object value) {
        change(name, value, dataEntity, -1);
    }

    public void setValue(String name, Object value, int row) {
        DynamicObjectCollection rows = (DynamicObjectCollection) dataEntity.getValues().values().stream()
                .filter(v -> v instanceof DynamicObjectCollection).findFirst().orElseThrow();
        change(name, value, rows.get(row), row);
    }

    private void change(String name, Object value, DynamicObject target, int row) {
        Object old = target.get(name);
        target.set(name, value);
        if (initDepth == 0 && !Objects.equals(old, value)) {
            listener.accept(new PropertyChangedArgs(new FieldProp(name), new ChangeData[]{new ChangeData(row, target, old, value)}));
        }
    }

    public DynamicObjectCollection getEntryEntity(String name) {
        DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection(name);
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).set("seq", i + 1);
        }
        return rows;
    }

    public DynamicObject getEntryRowEntity(String name, int row) {
        return getEntryEntity(name).get(row);
    }

    public void beginInit() {
        initDepth++;
    }

    public void endInit() {
        initDepth--;
    }
}
