/*
 * Replaces each singly bonded, non-special alias atom whose alias names a known abbreviated group
 * with a contracted copy of that group, bonded to the same neighbor at the same place. The group
 * storage is loaded on the first fix and reused afterwards. The whole molecule is scanned, not
 * only the result's atoms, and true is always returned.
 */
package beldetia.fixers;

import beldetia.calculations.clean.Cleaner;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.StructureCheckerHelper;
import beldetia.checkers.StructureCheckerUtility;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.util.abbrevgroup.AbbrevGroupStorage;

@Fixes({StructureCheckerErrorType.ALIAS, StructureCheckerErrorType.ALIAS_GROUP })
@FixerInfo(name = "Convert Alias to Group",
        description = "Converts alias atom to abbreviated group.",
        actionStringToken = "aliastogroup")
public class ConvertAliasToGroupFixer extends AbstractStructureFixer {
    /**
     * This abbreviated groups container.
     */
    private AbbrevGroupStorage abbrevGroups;

    @Override
    public boolean fix(StructureCheckerResult res) {
        if (this.abbrevGroups == null) {
            this.abbrevGroups = StructureCheckerHelper.getDefaultAbbrevgroups();
        }
        Molecule m = res.getMolecule();
        // Walking from the last index down keeps the lower, unvisited indexes valid after
        // removeAtom, and group atoms appended by add land above i, so they are never revisited.
        for (int i = m.getAtomCount() - 1; i >= 0; i--) {
            MolAtom a = m.getAtom(i);
            if (!StructureCheckerUtility.isSpecialAtom(a) && a.getBondCount() == 1 && a.getAliasstr() != null &&
                    abbrevGroups.getAbbrevGroup(a.getAliasstr()) != null) {
                Molecule mol = abbrevGroups.getAbbrevGroup(a.getAliasstr()).cloneMolecule();
                // Only a molecule with coordinates, that is with nonzero dimension, forces the
                // template to be recleaned into that dimension.
                if (m.getDim() != 0 && mol.getDim() != m.getDim()) {
                    Cleaner.clean(mol, m.getDim(), null);
                }
                mol.contractSgroups();
                mol.setGUIContracted(true);
                // The cast expects the contracted template's first atom to be its S-group atom.
                SgroupAtom group = (SgroupAtom) mol.getAtom(0);
                m.add(group);
                // The new bond copies the old bond's flags; the old bond and atom are removed only
                // after the group is in place.
                m.add(new MolBond(group, a.getLigand(0), a.getBond(0).getFlags()));
                group.setLocation(a.getLocation());
                m.removeBond(a.getBond(0));
                m.removeAtom(a);
            }
        }
        return true;
    }
}
