/*
 * Replacement of the toolkit's data S-group (outside code that can't be had): data attached to
 * atoms (MDL DAT group), a field name and its value.
 */
package beldetia.struc.sgroup;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;

import java.util.Map;

public class DataSgroup extends Sgroup {

    private String fieldName;
    private String data;

    public DataSgroup(Molecule parent) {
        super(parent, "DAT");
    }

    @Override
    protected Sgroup newInstance(Molecule newParent) {
        return new DataSgroup(newParent);
    }

    @Override
    protected void copyFrom(Sgroup o, Map<MolAtom, MolAtom> atomMap) {
        super.copyFrom(o, atomMap);
        fieldName = ((DataSgroup) o).fieldName;
        data = ((DataSgroup) o).data;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
