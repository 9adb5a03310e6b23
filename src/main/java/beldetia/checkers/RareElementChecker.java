/*
 * Marks atoms whose atomic number is below 128 and for which the inherited type check returns
 * false. That check is given the 24 element symbols added to types in the constructor.
 */
package beldetia.checkers;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * Detects non-common elements.
 */
@CheckerInfo(
    name = "Rare Element Checker",
    localMenuName = "Rare Element",
    description = "Detects elements that are uncommon in organic compounds",
    noErrorMessage = "No rare element found",
    oneErrorMessage = "rare element found",
    moreErrorMessage = "rare elements found",
    actionStringToken = "rare,rareelement",
    helpText = "Checker detects rare elements in the structures"
)
public class RareElementChecker extends AtomTypeChecker {
    public RareElementChecker() {
        super(StructureCheckerErrorType.RARE_ELEMENT);
        types.add("H");
        types.add("Li");
        types.add("Na");
        types.add("K");
        types.add("Mg");
        types.add("Ca");
        
        types.add("B");
        types.add("C");
        types.add("N");
        types.add("O");
        types.add("F");
        types.add("Cl");
        types.add("Br");
        types.add("I");
        
        types.add("Al");
        types.add("P");
        types.add("S");

        types.add("Cr");
        types.add("Mn");
        types.add("Fe");
        types.add("Co");
        types.add("Ni");
        types.add("Cu");
        types.add("Zn");
    }

    @Override
    protected boolean check(Molecule struct, MolAtom atom) {
        // An atom with atomic number 128 or higher is never reported, whatever the base check
        // returns. Any other atom is reported exactly when the base check rejects it.
        return atom.getAtno() < 128 && !super.check(struct, atom);
    }
}
