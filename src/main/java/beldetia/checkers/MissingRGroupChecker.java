/*
 * Reports the atoms that refer to an R-group whose definition has no members.
 * RgroupInfo.collectRgroups gathers the groups, and each group with a positive id and an empty
 * member list is marked invalid and contributes its referring atoms. The result's message count is
 * the number of invalid groups, and it carries the whole group list. Both the expansion and
 * result-conversion hooks are overridden, so the check runs on the molecule as given.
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

@CheckerInfo(
        name="Missing R-group Checker",
        localMenuName="Missing R-group Checker",
        description="Detects molecules containing missing R-group definition errors",
        noErrorMessage="No missing R-group definintion found",
        oneErrorMessage="missing R-group definintion error",
        moreErrorMessage="missing R-group definintion errors",
        severity= CheckerSeverity.ERROR,
        actionStringToken="missingrgroup,missingrgroupreference",
        helpText="Checker detects missing R-group definitions"
)
public class MissingRGroupChecker extends AbstractStructureChecker {
    public MissingRGroupChecker() {
        super(StructureCheckerErrorType.MISSING_RGROUP);
    }

    /**
     * No mapping is done here; the result keeps the atoms found in the molecule passed to check1,
     * which expandMolecule leaves unchanged.
     */
    protected void convertResult(Molecule orig, Molecule filtered, StructureCheckerResult partialResult, Map atomMap, Map bondMap) {}

    protected Molecule expandMolecule(Molecule orig, Map atomMap, Map bondMap) {
        return orig;
    }

    protected StructureCheckerResult check1(Molecule molecule) {
        List rgroups = RgroupInfo.collectRgroups(molecule);
        // A null list means there is nothing to inspect.
        if (rgroups == null) {
            return null;
        } else {
            List missingAtoms = new ArrayList();
            Iterator rgroupIterator = rgroups.iterator();

            while(rgroupIterator.hasNext()) {
                RgroupInfo rgroupInfo = (RgroupInfo)rgroupIterator.next();
                // Groups with an id of zero or below are skipped. A group with no referring atoms
                // is never marked invalid, because the inner loop never runs.
                if (rgroupInfo.getId() > 0 && rgroupInfo.getMembers().isEmpty()) {
                    Iterator atomIterator = rgroupInfo.getAtoms().iterator();

                    while(atomIterator.hasNext()) {
                        MolAtom atom = (MolAtom)atomIterator.next();
                        missingAtoms.add(atom);
                        rgroupInfo.setValid(false);
                    }
                }
            }

            if (!missingAtoms.isEmpty()) {
                // Counts every group whose isValid() is false after the pass, including any
                // already invalid beforehand, rather than counting atoms.
                int invalidCount = 0;
                Iterator infoIterator = rgroups.iterator();

                while(infoIterator.hasNext()) {
                    RgroupInfo info = (RgroupInfo)infoIterator.next();
                    if (!info.isValid()) {
                        ++invalidCount;
                    }
                }

                // Only atoms are highlighted; the bond list is null.
                return new RgroupCheckerResult(this, missingAtoms, (List)null, rgroups, StructureCheckerErrorType.MISSING_RGROUP, molecule, this.getErrorDescription(invalidCount), this.getName(), this.getLocalMenuName(), this.getHelpText(), this.getIcon());
            } else {
                return null;
            }
        }
    }
}
