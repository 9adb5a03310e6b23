/*
 * Swaps each pseudo atom that has one bond and an alias known to the default abbreviated group
 * storage for a contracted copy of that group, keeping the neighbor, the bond flags and the
 * position. Unlike the alias fixer, it makes no special-atom test. Success is always reported.
 */
package beldetia.fixers;

import beldetia.calculations.clean.Cleaner;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.StructureCheckerHelper;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.util.abbrevgroup.AbbrevGroupStorage;

@Fixes({StructureCheckerErrorType.PSEUDO })
@FixerInfo(name = "Convert Pseudo Atom to Group",
        description = "Converts pseudo atoms to abbreviated groups.",
        actionStringToken = "pseudotogroup")
public class ConvertPseudoToGroupFixer extends AbstractStructureFixer {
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
        // Descending indexes stay valid while atoms are removed, and newly added group atoms sit
        // beyond the current index.
        for (int i = m.getAtomCount() - 1; i >= 0; i--) {
            MolAtom a = m.getAtom(i);
            if (a.isPseudo() && a.getBondCount() == 1  && a.getAliasstr() != null &&
                    abbrevGroups.getAbbrevGroup(a.getAliasstr()) != null) {
                Molecule mol = abbrevGroups.getAbbrevGroup(a.getAliasstr()).cloneMolecule();
                // A dimensionless target leaves the template's coordinates as they are; otherwise
                // a template of another dimension is recleaned to the target's dimension.
                if (m.getDim() != 0 && mol.getDim() != m.getDim()) {
                    Cleaner.clean(mol, m.getDim(), null);
                }
                mol.contractSgroups();
                mol.setGUIContracted(true);
                SgroupAtom group = (SgroupAtom) mol.getAtom(0);
                m.add(group);
                m.add(new MolBond(group, a.getLigand(0), a.getBond(0).getFlags()));
                group.setLocation(a.getLocation());
                m.removeBond(a.getBond(0));
                m.removeAtom(a);
            }
        }
        return true;
    }
}
