/*
 * Finds R-group definitions that nothing live refers to. A group counts as unused when no atom
 * references it, or when every atom that does lies inside members of groups already found unused.
 * The atoms of its members are collected and the group is marked invalid. Passes are repeated so
 * such chains are followed, and the result counts the invalid groups.
 */
package beldetia.checkers;

import beldetia.checkers.result.RgroupCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.util.RgroupInfo;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Detects molecules containing unused R-group definition errors.
 *
 * @see CheckerInfo
 */
@CheckerInfo(
        name = "Unused R-group Checker"
        ,localMenuName = "Unused R-group Checker"
                ,description = "Detects molecules containing unused R-group definition errors"
                ,noErrorMessage = "No unused R-group definintion found"
                ,oneErrorMessage = "unused R-group definintion error"
                ,moreErrorMessage = "unused R-group definintion errors"
                ,severity = CheckerSeverity.ERROR
    ,helpText = "Checker detects unused R-group definitions"
    ,actionStringToken = "unusedrgroup,unusedrgroupreference"
)
public class UnusedRGroupChecker extends AbstractStructureChecker {

    /**
     * Default constructor, do nothing.
     */
    public UnusedRGroupChecker() {
        super(StructureCheckerErrorType.UNUSED_RGROUP);
    }

    @Override
    protected StructureCheckerResult check1(Molecule mol) {
        final List rgroups = RgroupInfo.collectRgroups(mol);
        
        // A null list from collectRgroups means there is nothing to check.
        if (rgroups == null) {
            return null;
        }

        List atoms = new ArrayList();

        // Runs once per R-group so chains resolve in any list order. For example, if R2 is
        // referenced only from a member of unreferenced R1 and R2 comes first, pass 1 marks R1 and
        // pass 2 marks R2.
        for( int i = 0; i < rgroups.size(); i++) {
            for(Iterator rgroupIterator = rgroups.iterator(); rgroupIterator.hasNext(); ) {
                final RgroupInfo rgroup = (RgroupInfo)rgroupIterator.next();
                if( rgroup.getAtoms().isEmpty() || allAtomsIn(atoms, rgroup.getAtoms()) ) {
                    for(Iterator memberIterator = rgroup.getMembers().iterator(); memberIterator.hasNext(); ) {
                        Molecule member = (Molecule)memberIterator.next();
                        for(int j = 0; j < member.getAtomCount(); j++) {
                            // Members are added once, though the condition holds on every later pass.
                            if(!atoms.contains(member.getAtom(j))) {
                                atoms.add(member.getAtom(j));
                            }
                            // A group is marked invalid only when at least one of its members has
                            // an atom.
                            rgroup.setValid(false);
                        }
                    }
                }
            }
        }

        if (!atoms.isEmpty()) {
            int count = 0;
            for(Iterator rgroupIterator = rgroups.iterator(); rgroupIterator.hasNext(); ) {
                final RgroupInfo rgroup = (RgroupInfo)rgroupIterator.next();
                if( !rgroup.isValid() ) {
                    ++count;
                }
            }
            // The count is the number of invalid R-groups, not atoms: two unused groups with 5
            // atoms in all give 2. The bond list is null.
            return new RgroupCheckerResult(this, atoms, null, rgroups, StructureCheckerErrorType.UNUSED_RGROUP, mol, getErrorDescription(count), this.getName(), this.getLocalMenuName(), this.getHelpText(), this.getIcon());
        }
        return null;
    }

    /**
     * Returns true for an empty list, but the caller tests isEmpty first. Each contains call scans
     * the found list.
     */
    private boolean allAtomsIn(List found, List atoms) {
        for (Iterator iterator = atoms.iterator(); iterator.hasNext();) {
            final MolAtom atom = (MolAtom)iterator.next();
            if( !found.contains(atom) ) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Overridden as a no-op, so the result keeps the atoms of the molecule as checked.
     */
    @Override
    protected void convertResult(Molecule originalMol, Molecule mol, StructureCheckerResult res, Map p,
            Map errorCodes) {
        // nothing to do
    }
    
    /**
     * The molecule is checked as given, without expansion.
     */
    @Override
    protected Molecule expandMolecule(Molecule mol, Map p, Map errorCodes) {
        return mol;
    }
}
