/*
 * Reports attachment atoms in R-group members that are badly bonded. Only R-group molecules are
 * examined. Each member of each R-group is scanned atom by atom, and every ATTACHMENT atom is
 * judged by how many bonds it has. The offending atoms and bonds go into sets, while a separate
 * counter tallies the orphans. The result is null when the counter stays zero.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Checker for detecting Rgroup orphan attachments.
 */
@CheckerInfo(
name = "R-group Orphan Attachment Error Checker",
localMenuName = "R-group Orphan Attachment Error",
description = "Detects molecules containing orphan attachments",
noErrorMessage = "No orphan attachments found",
oneErrorMessage = "Orphan attachment",
moreErrorMessage = "orphan attachments",
severity = CheckerSeverity.ERROR,
actionStringToken = "rgrouporphanattachmenterror"
)
public class RgroupOrphanAttachmentErrorChecker extends AbstractStructureChecker {

    public RgroupOrphanAttachmentErrorChecker() {
        super(StructureCheckerErrorType.RGROUP_ORPHAN_ATTACHMENT_ERROR);
    }

    protected StructureCheckerResult check1(Molecule mol) {

        // Plain molecules have no R-group members, so there is nothing to inspect.
        if (!(mol instanceof RgMolecule)) {
            return null;
        }

        // Sets keep an atom or bond shared by two findings to one entry. The counter below can
        // therefore exceed the number of highlighted atoms.
        Set atoms = new HashSet();
        Set bonds = new HashSet();
        // For [*:1]-[*:2] with a single bond on each end, each end reaches case 1. That gives a
        // count of 2, with two atoms and one bond in the sets.
        int orphanAttachmentCount = 0;

        RgMolecule rgMol = (RgMolecule)mol;
        int rgCount = rgMol.getRgroupCount();
        for (int i=0;i<rgCount;i++) {
            int memberCount = rgMol.getRgroupMemberCount(i);
            for (int j=0;j<memberCount;j++) {
                Molecule m = rgMol.getRgroupMember(i, j);

                int atomCount = m.getAtomCount();
                for (int k=0;k<atomCount;k++) {
                    MolAtom atom = m.getAtom(k);
                    // ATTACHMENT atoms are checked by their bond count.
                    if (atom.getAtno() == MolAtom.ATTACHMENT) {
                    	int deg = atom.getBondCount();
                        switch (deg) {
                        // A single bond to another ATTACHMENT atom means the pair is
                        // attached to nothing else. The bond is counted once for each of its two
                        // ends.
                        case 1:
                            // regarding [*:1]=[*:2], where both of those atoms have just a single bond
                            MolAtom neighbor = atom.getBond(0).getOtherAtom(atom);
                            if (neighbor.getAtno() == MolAtom.ATTACHMENT) {
                                atoms.add(atom);
                                atoms.add(neighbor);
                                bonds.add(atom.getBond(0));
                                ++orphanAttachmentCount;
                            }
                            break;
                        // Zero bonds, or two or more bonds, flags the atom. For zero bonds the
                        // loop adds no bond and the count still rises by one.
                        default:
                            atoms.add(atom);
                            for (int l=0;l<deg;l++) {
                                bonds.add(atom.getBond(l));
                            }
                            ++orphanAttachmentCount;
                        }
                    }
                }
            }
        }

        if (orphanAttachmentCount == 0) {
            return null;
        }
        else {
            // The lists are built from HashSets, so their order is unspecified.
            return new DefaultStructureCheckerResult(
                this,
                new ArrayList(atoms),
                new ArrayList(bonds),
                StructureCheckerErrorType.RGROUP_ORPHAN_ATTACHMENT_ERROR,
                mol,
                this.getErrorDescription(orphanAttachmentCount),
                this.getName(),
                this.getLocalMenuName(),
                this.getHelpText(),
                this.getIcon());
        }
    }

}
