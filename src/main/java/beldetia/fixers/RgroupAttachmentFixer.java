package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.RgroupCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.util.RgroupInfo;
import beldetia.marvin.util.MolImportUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

/**
 * Tries to fix attachment errors in R-group members.
 */
@Fixes(StructureCheckerErrorType.RGROUP_ATTACHMENT_ERROR)
@FixerInfo(name = "Fix R-group Attachments", description = "Adds missing attachments to R-group members in unambiguous cases.", actionStringToken = "fixrgroupattachment")
public class RgroupAttachmentFixer extends AbstractStructureFixer {

    /**
     * Get the effective H count: the implicit H count plus the valence of
     * the attachment point ligands.
     *
     * @param ma the atom
     * @return the effective H count
     */
    private int getEffectiveHydrogens(final MolAtom ma) {
        // Counts hydrogens that could still host an attachment: implicit Hs plus the valence of
        // every attachment point ligand, so an atom that already carries a bond of order 2
        // to such a ligand and has 1 implicit H yields 3.
        int numH = ma.getImplicitHcount();
        for (int i = 0; i < ma.getBondCount(); i++) {
            if (ma.getLigand(i).getAtno() == MolAtom.ATTACHMENT) {
                numH = numH + ma.getLigand(i).getValence();
            }
        }
        return numH;
    }

    /**
     * Collects the implicit hydrogen counts of the atoms.
     *
     * <p>The implicit hydrogen counts are in the same order as the atoms
     * are in the atom array.
     *
     * @param molecule the molecule
     * @return the list of implicit hydrogen counts
     */
    private List collectImplicitHcounts(final Molecule molecule) {
        // Raw List of Integer, indexed in atom-array order; assignAttachments lowers the entry of
        // each atom it attaches to.
        final List result = new ArrayList();
        final MolAtom[] atomArray = molecule.getAtomArray();
        for (final MolAtom molAtom : atomArray) {
            result.add(Integer.valueOf(molAtom.getImplicitHcount()));
        }
        return result;
    }

    /**
     * Counting the elements which equal to or greater than the given threshold.
     *
     * @param threshold     the threshold numeric value
     * @param maxUsableHcnt the list of how many times the hydrogens may be used
     *                      as attachment point
     * @return the number of usable attachment points
     */
    private int countAtLeast(final int threshold, final List maxUsableHcnt) {
        // Returns 0 for an empty list; assignAttachments treats anything but exactly 1 as
        // undecidable.
        int count = 0;
        for (final Object aMaxUsableHcnt : maxUsableHcnt) {
            final int currentNumber = ((Integer) aMaxUsableHcnt).intValue();
            if (currentNumber >= threshold) {
                count++;
            }
        }
        return count;
    }

    /**
     * Adds an attachment point to the first atom having at least threshold
     * implicit hydrogens.
     *
     * @param threshold the multiplicity of the searched attachment
     * @param mol       the molecule
     * @param attPOrder the order of the attachment point
     */
    private void attachToFirstAtLeast(final int threshold, final Molecule mol,
                                      final int attPOrder) {
        // looking for the first atom which is capable of carrying threshold
        // attachments.
        final MolAtom[] atomArray = mol.getAtomArray();
        for (final MolAtom molAtom : atomArray) {
            // Only implicit Hs are checked here, not the effective count, so the atom found may
            // differ from the one countAtLeast was counting on if the counts drifted apart.
            if (molAtom.getImplicitHcount() >= threshold) {
                MolImportUtil.addCleanedRgroupAttachmentPoint(molAtom, attPOrder, threshold);
                // Only the first match is used; callers ensure there is just one candidate before
                // calling.
                break;
            }
        }
    }

    /**
     * Fixing missing attachments on a decidable-attachability basis.
     *
     * @param rgInfo the rgroup info
     * @param mol    the molecule
     * @return true if all missing attachments could be assigned unambiguously,
     *         false otherwise
     */
    private boolean assignAttachments(final RgroupInfo rgInfo, final Molecule mol) {
        // The array is indexed by multiplicity minus one, so index 0 holds orders of single
        // attachments and index 2 of triple ones; this array is mutated by removeValue and remove
        // below.
        final RgroupInfo.LigandInfo[] ligandInfos = rgInfo.getBondInfos();
        // building the starting maximum attachments array
        final List maxUsableHcntArr = collectImplicitHcounts(mol);

        // parsing attachments
        final MolAtom[] atomArray = mol.getAtomArray();
        // First pass strikes out every attachment order already present on the member, leaving
        // only missing ones in ligandInfos.
        for (final MolAtom molAtom : atomArray) {
            if (molAtom.getAtno() == MolAtom.ATTACHMENT) {
                // iterating around the bonds
                for (int j = 0; j < molAtom.getBondCount(); j++) {
                    final MolBond bi = molAtom.getBond(j);
                    // Bond types outside 1..3 would index past the three-element array, so they
                    // are ignored.
                    if (bi.getType() >= 1 && bi.getType() <= 3) {
                        ligandInfos[bi.getType() - 1].removeValue(molAtom.getRgroupAttachmentPointOrder());
                    }
                }
            }
        }
        // i is a hydrogen number from 3 down to 1
        for (int i = 3; i >= 1; i--) {
            // attachment points of multiplicity i which are still unused
            while (ligandInfos[i - 1].size() > 0) {
                // if there is exactly one suitable atom which is
                // capable of carrying
                // attachments with multiplicity higher or equal to i
                // that unambiguously
                // defines the attachment point et binds it to that
                // atom.
                if (countAtLeast(i, maxUsableHcntArr) == 1) {
                    // Attachment order is taken from the head of the remaining list, so orders are
                    // assigned in list order.
                    attachToFirstAtLeast(i, mol, ((Integer) ligandInfos[i - 1].get(0)).intValue());
                    ligandInfos[i - 1].remove(0);
                    // The atom used is the first one with at least i hydrogens: its count drops by i.
                    for (int k = 0; k < maxUsableHcntArr.size(); k++) {
                        final int hcnt = ((Integer) maxUsableHcntArr.get(k)).intValue();
                        if (hcnt >= i) {
                            maxUsableHcntArr.set(k, Integer.valueOf(hcnt - i));
                            break;
                        }
                    }
                } else {
                    // undecidable
                    return false;
                }
            }
        }
        // Reached only when every remaining attachment was placed; an empty set of missing
        // attachments also returns true.
        return true;
    }

    @Override
    public boolean fix(final StructureCheckerResult checkerResult) {
        boolean result = false;
        // Any other result type is not handled and reports failure.
        if (checkerResult instanceof RgroupCheckerResult) {
            final RgroupCheckerResult rgCResult = (RgroupCheckerResult) checkerResult;
            // getting info about all rgroups
            final List rgInfoArray = rgCResult.getRgroups();
            // doing checking and fixing rather simultaneously.
            // First we check an Rgroup
            result = true;
            // result starts true and is only ever lowered, so one failing group or member makes
            // the whole fix report false while other members may still have been changed.
            for (final Object aRgInfoArray : rgInfoArray) {
                final RgroupInfo rgInfo = (RgroupInfo) aRgInfoArray;
                boolean homogeneousAttachmentGroup = true;
                List otherAttArray = null;
                // process the Rclist and determine if the members have
                // different multiplicities
                final List rgRClist = rgInfo.getAtoms();
                for (final Object aRgRClist : rgRClist) {
                    final MolAtom ma = (MolAtom) aRgRClist;
                    // The first R-atom's attachment list becomes the reference the others are
                    // compared against.
                    if (otherAttArray == null) {
                        otherAttArray = RgroupInfo.collectAttachments(ma);
                    } else {
                        if (RgroupInfo.compare(otherAttArray, RgroupInfo.collectAttachments(ma)) != 0) {
                            // if not equal then mark this group as non-homogeneous regarding attachments
                            homogeneousAttachmentGroup = false;
                            result = false;
                        }
                    }
                }

                // if all R-atoms carry the same attachments, the members are fixed.
                if (homogeneousAttachmentGroup && otherAttArray != null) {
                    // there is some atoms that seem to have same attachment points.
                    // fix all members which do not comply to that.
                    for (final Object aMember : rgInfo.getMembers()) {
                        final Molecule member = (Molecule) aMember;
                        // We continue only if the multiplicities differ
                        final List curAttArray = RgroupInfo.collectAttachments(member);
                        boolean newCreated = false;
                        // To simplify calculation, we consider only
                        // multiplicity
                        // information of the attachments.
                        if (RgroupInfo.compare(otherAttArray, curAttArray) != 0) {
                            // attachments differ.
                            // process; if all Hs of that member may carry all
                            // attachments then attach them
                            if (otherAttArray.size() == curAttArray.size()) {
                                boolean attachable = true;
                                final List memberRclist = RgroupInfo.collectAttachmentAtoms(member);
                                for (int i = 0; i < memberRclist.size(); i++) {
                                    // carrierAtom is the atom which may carry the
                                    // attachment points
                                    final MolAtom carrierAtom = ((MolAtom) memberRclist.get(i)).getLigand(0);
                                    // The whole member is left unchanged unless every attachment
                                    // atom can hold the required multiplicity; no partial rewrite
                                    // happens.
                                    if (getEffectiveHydrogens(carrierAtom) < ((Integer) otherAttArray.get(i)).intValue()) {
                                        // carrierAtom does not have that much
                                        // hydrogens
                                        attachable = false;
                                        break;
                                    }
                                }
                                if (attachable) {
                                    // all attachments on only if all hydrogens
                                    // for
                                    // all attachment
                                    // points are available.
                                    for (int j = 0; j < memberRclist.size(); j++) {
                                        final MolAtom attachmentAtom = (MolAtom) memberRclist.get(j);
                                        // The pseudo-atom is removed and re-added with order j +
                                        // 1, so after this orders follow list position.
                                        if (attachmentAtom.getValence() != ((Integer) otherAttArray.get(j)).intValue()) {
                                            final MolAtom attachTo = attachmentAtom.getLigand(0);
                                            member.removeAtom(attachmentAtom);
                                            MolImportUtil.addCleanedRgroupAttachmentPoint(attachTo, j + 1, ((Integer) otherAttArray.get(j)).intValue());
                                        }
                                    }
                                    newCreated = true;
                                }
                            }
                        } // end of "they differ"

                        // Now let's try to attach the attachment points of that member
                        // but first make a copy of it, so that checking does not spoil the fix.
                        boolean decided = assignAttachments(rgInfo, member.cloneMoleculeWithDocument());
                        // perform decided assigns
                        if (decided) {
                            // Run again on the real member only when the clone proved every
                            // assignment unambiguous.
                            assignAttachments(rgInfo, member);
                            newCreated = true;
                        } else {
                            // This overrides a successful rewrite above, so a member fixed in
                            // place still reports failure if the assignment pass is undecidable.
                            newCreated = false;
                        }
                        if (newCreated == false) {
                            result = false;
                        }
                    } // end of: foreach member of this rgroup
                }
            } // end of: foreach aRgInfoArray (obtained from checkerResults.getRgroups())

        } else { // the caller did not give us an R-group checker result
            // we don't know how to fix this
            return false;
        }
        return result;
    }
}
