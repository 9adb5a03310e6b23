/*
 * Checks that each R-group member offers enough attachment points for the R-atoms that reference
 * it. For every R-atom of the graph union whose R-group is defined, each member of that group is
 * tested. A one-atom member fails when its atom is an attachment atom, and a larger member fails
 * when it has fewer attachments than the R-atom has bonds. Offending atoms and bonds go into sets
 * and errorCount counts the failures. One result is built when any failure is found.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.marvin.util.MolImportUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Reports R-group members whose attachment count is lower than the number of bonds
 * of the referencing R-atom, and single-atom members whose atom is an ATTACHMENT atom.
 */
@CheckerInfo(
    name = "R-group Attachment Count Error Checker",
    localMenuName = "R-group Attachment Count Error",
    description = "Detects molecules containing inconsistent R-group attachment counts",
    noErrorMessage = "No R-group attachment count errors found",
    oneErrorMessage = "R-group definition member has attachment count error",
    moreErrorMessage = "R-group definition members have attachment count errors",
    severity = CheckerSeverity.ERROR,
    actionStringToken = "rgroupattachmentcounterror")
public class RgroupAttachmentCountErrorChecker extends AbstractStructureChecker {
    public RgroupAttachmentCountErrorChecker() {
        super(StructureCheckerErrorType.RGROUP_ATTACHMENT_COUNT_ERROR);
    }

    @Override
    protected StructureCheckerResult check1(Molecule structure) {
        // Only an RgMolecule carries R-group definitions, so any other structure gives no result.
        if (!(structure instanceof RgMolecule)) {
            return null;
        }
        Set atoms = new HashSet();
        Set bonds = new HashSet();

        int errorCount = 0;
        RgMolecule mol = (RgMolecule) structure;
        MoleculeGraph molgraph = structure.getGraphUnion();
        for (int i = 0, n = molgraph.getAtomCount(); i < n; i++) {
            MolAtom atom = molgraph.getAtom(i);
            if (atom.getAtno() != MolAtom.RGROUP) {
                continue;
            }
            int rindex = mol.findRgroupIndex(atom.getRgroup());
            // An R-atom whose group number has no definition is skipped rather than reported.
            if (rindex == -1) {
                continue;
            }
            int atomNeighbourCount = atom.getBondCount();
            int memberCount = mol.getRgroupMemberCount(rindex);
            for (int m = 0; m < memberCount; m++) {
                Molecule mem = mol.getRgroupMember(rindex, m);
                // A one-atom member is never compared with the R-atom's bond count.
                if (mem.getAtomCount() == 1) {
                    MolAtom a = mem.getAtom(0);
                    if (a.getAtno() == MolAtom.ATTACHMENT) {
                        atoms.add(a);
                        errorCount++;
                    }
                } else {
                    int attcount = MolImportUtil.countAttachments(mem);
                    // Example: an R-atom with two bonds and a member with one attachment fails.
                    // The R-atom, its two bonds and the member's attachment atom are then
                    // reported.
                    if (attcount < atomNeighbourCount) {
                        addAtomAndBonds(atoms, bonds, atom);
                        addAttachments(atoms, mem);
                        // errorCount grows once per failing pair of R-atom and member, so a member
                        // referenced by two failing R-atoms counts twice. The sets still keep each
                        // atom and bond only once.
                        errorCount++;
                    }
                }
            }
        }

        if (errorCount == 0) {
            return null;
        }

        return new DefaultStructureCheckerResult(
                    this,
                    new ArrayList(atoms),
                    new ArrayList(bonds),
                    StructureCheckerErrorType.RGROUP_ATTACHMENT_COUNT_ERROR,
                    structure,
                    getErrorDescription(errorCount),
                    getName(),
                    getLocalMenuName(),
                    getHelpText(),
                    getIcon()
                );
    }

    private static void addAtomAndBonds(final Set atoms, final Set bonds, final MolAtom atom) {
        atoms.add(atom);
        for (int b = 0, bn = atom.getBondCount(); b < bn; b++) {
            bonds.add(atom.getBond(b));
        }
    }

    private static void addAttachments(final Set atoms, final Molecule mem) {
        MolAtom[] arr = MolImportUtil.getAttachments(mem);
        for (MolAtom atom : arr) {
            atoms.add(atom);
        }
    }
}
