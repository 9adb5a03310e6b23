/*
 * Flags aromatic bonds that do not fit the chosen aromatization method, working on clones and only
 * reading bonds of the passed molecule. One clone is dearomatized, and any bond still aromatic
 * afterwards counts as an error. The same clone is then rearomatized with the configured method
 * and compared with a second, untouched clone, first by graph invariants and, on a mismatch, bond
 * by bond. Bonds inside a multicenter S-group whose central atom has a coordinate bond are set
 * aside by isAromatizable and never reported. The int type and the string aromType are kept in
 * step by the Map constructor and setType.
 */
package beldetia.checkers;

import beldetia.checkers.result.AromaticityCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.MulticenterSgroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@CheckerInfo(
        name = "Aromaticity Error Checker",
        localMenuName = "Aromaticity Error",
        description = "Detects incorrect aromaticities",
        noErrorMessage = "No aromaticity error found",
        oneErrorMessage = "invalid aromatic bond found",
        moreErrorMessage = "invalid aromatic bonds found",
        severity = CheckerSeverity.ERROR,
        actionStringToken = "aromaticity,aromaticityerror",
        editorClassName = "beldetia.marvin.sketch.swing.modules.checker.editors.AromaticityErrorCheckerEditor",
        helpText = "Checker detects:<table><tr><td>&loz; General</td><td>&loz; Basic</td><td>&loz; Loose</td></tr></table>aromatic system that cannot be dearomatized or rearomatizing with the given method does not reproduce the initial molecule"
)
public class AromaticityErrorChecker extends AbstractStructureChecker {

    /**
     * Event name fired by setType; the Map constructor reads the same string as its key.
     */
    public static final String PROPERTY_KEY_TYPE = "type";
    public static final String PROPERTY_KEY_AROM_TYPE = "aromType";

    // aromatization method: 1 = basic, 2 = general, 3 = loose
    private int type = Molecule.AROM_GENERAL;

    /**
     * Persisted string form of type; setType keeps it to one of basic, loose or general.
     */
    @Persistent (alias = "type")
    private String aromType = "general";

    public AromaticityErrorChecker() {
        super(StructureCheckerErrorType.AROMATICITY);
    }

    /**
     * Any value other than "basic" or "loose", including a missing key, selects the general
     * method.
     */
    public AromaticityErrorChecker(Map initializer) {
        super(StructureCheckerErrorType.AROMATICITY);
        aromType = (String) initializer.get("type");
        if ("basic".equals(aromType)) {
            type =  Molecule.AROM_BASIC;
        } else if ("loose".equals(aromType)) {
            type =  Molecule.AROM_LOOSE;
        } else {
            type =  Molecule.AROM_GENERAL;
        }
    }

    @SuppressWarnings ( "unchecked" )
    @Override
    protected StructureCheckerResult check1(Molecule molecule) {

        // Each aromatic bond of the clone is sorted by isAromatizable into the aromatizable list
        // or the invalid list. Both lists hold bond indices, and those indices are later used on
        // the original molecule too, so the clone must keep the original bond order.
        Molecule clone = molecule.cloneMolecule();
        final List<Integer> aromatizableBonds = new ArrayList<Integer>();
        final List<Integer> invalidBonds = new ArrayList<Integer>();

        for (int i = 0; i < clone.getBondCount(); i++) {
            if ( clone.getBond(i).getType() == MolBond.AROMATIC) {
                if (this.isAromatizable(clone, clone.getBond(i))) {
                    aromatizableBonds.add(i);
                } else {
                    invalidBonds.add(i);
                }
            }
        }

        // according to the actual type check the error
        final Molecule clone2 = molecule.cloneMolecule();
        // clone2 stays in the input's aromatic form as the reference. clone is dearomatized, and
        // any bond not set aside as invalid that is still aromatic afterwards is reported through
        // the original molecule's bond at the same index.
        clone.dearomatize(); // remove all aromaticity informations
        final List<MolBond> errorBonds = new ArrayList<MolBond>(); // wrongly aromatizable bonds
        // collect the bonds that stayed aromatic after dearomatization
        for (int i=0;i<clone.getBondCount();i++)
        {
            if(!invalidBonds.contains(i))
            {
                if(clone.getBond(i).getType() == MolBond.AROMATIC) {
                    errorBonds.add(molecule.getBond(i));
                }
            }
        }
        // The rearomatized clone is compared with clone2. It counts as a match only if both the
        // arrays of per-atom graph invariants and getGrinvCC are equal; arrays of different length
        // never match.
        clone.aromatize(type);
        // compare the Grinv values of the two molecules
        int grinv[] = new int[clone.getAtomCount()];
        int grinv2[] = new int[clone2.getAtomCount()];
        clone.getGrinv(grinv);
        clone2.getGrinv(grinv2);
        boolean grinvMatch = Arrays.equals(grinv, grinv2) && (clone.getGrinvCC() == clone2.getGrinvCC());
        // if the Grinv comparison fails then compare bond types
        if (!grinvMatch) {
            // Bond types are compared index by index only on a mismatch, and only for bonds the
            // first pass found aromatizable. For example, if bond 4 is aromatic in clone2 but not
            // after rearomatizing, molecule's bond 4 is reported.
            for (int i = 0; i < clone.getBondArray().length; i++) {
                if (!invalidBonds.contains(i) && aromatizableBonds.contains(i)) {
                    if(clone.getBond(i).getType() != clone2.getBond(i).getType()) {
                        errorBonds.add(molecule.getBond(i));
                    }
                }
            }
        }

        // create the result
        return !errorBonds.isEmpty()? new AromaticityCheckerResult(
                        this,
                        new ArrayList<>(),
                        errorBonds,
                        molecule,
                        this.getErrorDescription(errorBonds.size()),
                        this.type,                          // check type
                        this.getName(),                     // localized name
                        this.getLocalMenuName(),            // localized name
                        this.getHelpText(),                 // localized help text
                        this.getIcon()                      // default icon
                ) : null;
    }

    /**
     * Checks whether an aromatic bond may be aromatized: it may not if it lies in a
     * multicenter S-group whose central atom has a bond of type 9.
     * @param molecule Molecule on which the aromatizition rule is checked.
     * @param aromaticBond Aromatic bond in the molecule.
     * @return True, if the bond is aromatizable, otherwise false.
     */
    private boolean isAromatizable(Molecule molecule, MolBond aromaticBond) {

        // Checks whether both ends of the bond are in each multicenter S-group's atom array. The
        // first such group whose central atom has any COORDINATE bond makes the bond
        // non-aromatizable; a molecule without such groups always returns true.
        for (int i = 0; i < molecule.getSgroupCount(); i++) {
            if (molecule.getSgroup(i) instanceof MulticenterSgroup) {
                MulticenterSgroup sgroup = (MulticenterSgroup) molecule.getSgroup(i);
                if(
                    Arrays.asList(sgroup.getAtomArray()).contains(aromaticBond.getAtom1()) &&
                    Arrays.asList(sgroup.getAtomArray()).contains(aromaticBond.getAtom2())) {

                    for (int j = 0; j < sgroup.getCentralAtom().getBondCount(); j++) {
                        if (sgroup.getCentralAtom().getBond(j).getType() == MolBond.COORDINATE) {
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }

        // Beyond what super.equals compares, only the numeric type decides equality; aromType is
        // not compared.
        AromaticityErrorChecker aecObj = (AromaticityErrorChecker) obj;
        return this.type == aecObj.type;
    }

    @Override
    public int hashCode() {
        int hashCode = super.hashCode();

        // Uses the same type field as equals, so hashing and equality stay in step; a type value t
        // adds 31*t to the inherited hash.
        hashCode = hashCode + 31 * type;

        return hashCode;
    }

    /**
     * @return the type of the aromaticity
     */
    public int getType() {
        return type;
    }

    /**
     * Sets the type of the aromaticity
     *
     * @param type
     */
    public void setType(int type) {
        int oldType = this.type;
        this.type = type;
        // A type other than basic or loose keeps its raw int in type but is persisted as
        // "general". The event then carries the old and new int values.
        switch(type) {
            case Molecule.AROM_BASIC : this.aromType = "basic"; break;
            case Molecule.AROM_LOOSE : this.aromType = "loose"; break;
            default: this.aromType = "general";
        }
        this.propertyChangeSupport.firePropertyChange(PROPERTY_KEY_TYPE, oldType, type);
    }

    public String getAromType() {
        return aromType;
    }
}
