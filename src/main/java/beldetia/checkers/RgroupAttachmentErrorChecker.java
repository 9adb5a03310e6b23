package beldetia.checkers;

import beldetia.checkers.result.RgroupCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.util.RgroupInfo;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Checker for detecting R-groups with invalid attachment.
 */
@CheckerInfo(
name = "R-group Attachment Error Checker",
localMenuName = "R-group Attachment Error",
description = "Detects molecules containing invalid R-group attachments",
noErrorMessage = "No R-group attachment errors found",
oneErrorMessage = "R-group has attachment error",
moreErrorMessage = "R-groups have attachment errors",
severity = CheckerSeverity.ERROR,
actionStringToken = "rgroupattachmenterror",
helpText = "Checker detects missing attachment points among R-group elements"
)
public class RgroupAttachmentErrorChecker extends AbstractStructureChecker {

    /**
     * Atoms and bonds to highlight. Each call of check1 replaces these lists, so one instance must
     * not check two molecules at the same time.
     */
    List errorAtoms;
    List errorBonds;

    /**
     * Creates a new checker.
     */
    public RgroupAttachmentErrorChecker() {
        super(StructureCheckerErrorType.RGROUP_ATTACHMENT_ERROR);
    }

    protected StructureCheckerResult check1(Molecule mol) {

        // The lists are reset before flagRAtoms runs, because that method already adds to
        // errorAtoms.
        errorAtoms = new ArrayList();
        errorBonds = new ArrayList();

        List rgroups = RgroupInfo.collectRgroups(mol);
        List relems = new ArrayList();
        // ATTACHMENT atoms are collected under a placeholder RgroupInfo with id -1.
        // That entry counts as one error, however many such atoms there are.
        if (flagRAtoms(mol)) {
            relems.add(new RgroupInfo(-1));
        }

        if (rgroups != null) {

            for (int i=0;i<rgroups.size();i++) {

                RgroupInfo info = (RgroupInfo)rgroups.get(i);

                // basic attachment checks
                for (int j=0;j<info.getMembers().size();j++) {
                    // Each member is checked on its own. A failing member adds its attachment
                    // atoms to errorAtoms, but its rgroup is added to relems only once.
                    List attachments = RgroupInfo.collectAttachmentAtoms((Molecule)info.getMembers().get(j));
                    // The || short-circuits. Once one flag method returns true, the later ones are
                    // skipped for this member, and the atoms they would have marked stay unmarked.
                    if (flagUnattachedAtoms(attachments) ||
                        flagExcessiveAttachmentOrder(attachments) ||
                        flagDuplicateAttachmentOrder(attachments)) {
                        if (!relems.contains(info)) {
                            relems.add(info);
                        }
                    }
                }

                // check consistency of attachments for each member
                if (flagInconsistentAttachments(info) || flagInconsistentMembers(info)) {
                    if (!relems.contains(info)) {
                        relems.add(info);
                    }
                }
            }
        }

        // A null result means no error. An empty errorAtoms list alone does not decide this; only
        // an empty relems does.
        if (relems.isEmpty()) {
            return null;
        }

        // The error count given to getErrorDescription is the number of flagged rgroups, not the
        // number of marked atoms.
        return new RgroupCheckerResult(
            this,
            errorAtoms,
            errorBonds,
            relems,
            StructureCheckerErrorType.RGROUP_ATTACHMENT_ERROR,
            mol,
            this.getErrorDescription(relems.size()),
            this.getName(),
            this.getLocalMenuName(),
            this.getHelpText(),
            this.getIcon());
    }

    /**
     * Returns true if list of atoms contain at least one atom with no attachments.
     * @param atoms a list of atom to check
     * @return true if list of atoms contain at least one atom with no attachments
     */
    private boolean flagUnattachedAtoms(List atoms) {

        boolean retVal = false;

        // An atom counts as unattached when getLigands returns null or an empty array.
        for (Iterator it=atoms.iterator();it.hasNext();) {
            MolAtom atom = (MolAtom)it.next();
            if (atom.getLigands() == null || (atom.getLigands() != null && atom.getLigands().length == 0)) {
                errorAtoms.add(atom);
                retVal = true;
            }
        }

        return retVal;
    }

    /**
     * Search for invalid R atoms
     * @param mol the molecule to check
     * @return true if any invalid R atoms found
     */
    private boolean flagRAtoms(Molecule mol) {

        boolean retVal = false;

        for (int i=0;i<mol.getAtomCount();i++) {
            // Every atom of the molecule is scanned, not only atoms inside rgroup members.
            if (mol.getAtom(i).getAtno() == MolAtom.ATTACHMENT) {
                errorAtoms.add(mol.getAtom(i));
                retVal = true;
            }
        }

        return retVal;
    }

    /**
     * Returns true if list of atoms contain at least one atom where attachment order is greater than the atom count.
     * @param atoms a list of atom to check
     * @return true if list of atoms contain at least one atom where attachment order is greater than the atom count
     */
    private boolean flagExcessiveAttachmentOrder(List atoms) {

        boolean retVal = false;

        for (Iterator oit=atoms.iterator();oit.hasNext();) {
            MolAtom atom = (MolAtom)oit.next();
            // Orders are expected to run from 1 to the number of attachment atoms. For example,
            // with 2 attachment atoms, an order of 3 is flagged.
            if (atom.getRgroupAttachmentPointOrder() > atoms.size()) {
                errorAtoms.add(atom);
                retVal = true;
            }
        }

        return retVal;
    }

    /**
     * Returns true if list of atoms contain atoms where attachment order is the same.
     * @param atoms a list of atom to check
     * @return true if list of atoms contain atoms where attachment order is the same
     */
    private boolean flagDuplicateAttachmentOrder(List atoms) {

        boolean retVal = false;

        // Every ordered pair is compared, so each duplicate pair is seen twice and its atoms are
        // added to errorAtoms more than once. An empty or one-atom list never flags.
        for (Iterator oit=atoms.iterator();oit.hasNext();) {
            MolAtom atom1 = (MolAtom)oit.next();

            for (Iterator nit=atoms.iterator();nit.hasNext();) {
                MolAtom atom2 = (MolAtom)nit.next();

                if (atom1 == atom2) continue;

                if (atom1.getRgroupAttachmentPointOrder() == atom2.getRgroupAttachmentPointOrder()) {
                    retVal = true;
                    errorAtoms.add(atom1);
                    errorAtoms.add(atom2);
                }
            }
        }

        return retVal;
    }

    /**
     * Returns true if the R atoms of the rgroup info have inconsistent attachments.
     * @param info rgroup info to check
     * @return true if the R atoms of the rgroup info have inconsistent attachments
     */
    private boolean flagInconsistentAttachments(RgroupInfo info) {

        boolean retVal = false;

        List baseAttachments = null;
        List atoms = info.getAtoms();

        for (int j=0;j<atoms.size();j++) {

            // The first R atom's attachments are the reference, and every later R atom is compared
            // with it.
            if (baseAttachments == null) {
                baseAttachments = RgroupInfo.collectAttachments((MolAtom)atoms.get(j));
            }
            else if (RgroupInfo.compare(baseAttachments,RgroupInfo.collectAttachments((MolAtom)atoms.get(j))) != 0) {

                retVal = true;
                errorAtoms.addAll(info.getAtoms());

                // mark all members of the rgroup

                for (Iterator mit=info.getMembers().iterator();mit.hasNext();) {
                    Molecule m = (Molecule)mit.next();
                    for (int ai=0;ai<m.getAtomCount();ai++) {
                        errorAtoms.add(m.getAtom(ai));
                    }
                    for (int bi=0;bi<m.getBondCount();bi++) {
                        errorBonds.add(m.getBond(bi));
                    }
                }

                // After the first mismatch, the whole rgroup has already been marked, so further
                // comparisons would add nothing.
                break;
            }
        }

        return retVal;
    }

    /**
     * Returns true if any member of the rgroup has attachments inconsistent with those of the R atoms
     * (or with those of the first member if the rgroup has no R atoms).
     * @param info rgroup info to check
     * @return true if any member of the rgroup has inconsistent attachments
     */
    private boolean flagInconsistentMembers(RgroupInfo info) {

        boolean retVal = false;

        List baseAttachments = null;
        List atoms = info.getAtoms();

        // Only the first R atom's attachments are kept. baseAttachments stays null when the rgroup
        // has no R atoms.
        for (int j=0;j<atoms.size();j++) {

            if (baseAttachments == null) {
                baseAttachments = RgroupInfo.collectAttachments((MolAtom)atoms.get(j));
            }
        }

        List referenceAttachments = baseAttachments;

        for (int m=0;m<info.getMembers().size();m++) {

            Molecule member = (Molecule)info.getMembers().get(m);

            // With no R atoms, the first member becomes the reference instead.
            if (referenceAttachments == null) {
                referenceAttachments = RgroupInfo.collectAttachments(member);
            }
            else {

                if (RgroupInfo.compare(referenceAttachments,RgroupInfo.collectAttachments(member)) != 0) {

                    // When the reference comes from the R atoms, only the mismatching member is
                    // marked, and checking goes on.
                    if (baseAttachments != null) {

                         for (int ai=0;ai<member.getAtomCount();ai++) {
                            errorAtoms.add(member.getAtom(ai));
                        }
                        for (int bi=0;bi<member.getBondCount();bi++) {
                            errorBonds.add(member.getBond(bi));
                        }

                        errorAtoms.addAll(info.getAtoms());

                        retVal = true;
                    }
                    else {

                        // mark all members of the rgroup

                        for (Iterator mit=info.getMembers().iterator();mit.hasNext();) {
                            Molecule m2 = (Molecule)mit.next();
                            for (int ai=0;ai<m2.getAtomCount();ai++) {
                                errorAtoms.add(m2.getAtom(ai));
                            }
                            for (int bi=0;bi<m2.getBondCount();bi++) {
                                errorBonds.add(m2.getBond(bi));
                            }
                        }

                        errorAtoms.addAll(info.getAtoms());

                        return true;
                    }
                }
            }
        }

        return retVal;
    }

}
