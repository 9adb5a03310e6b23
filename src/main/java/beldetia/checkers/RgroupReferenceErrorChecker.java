/*
 * Looks for three kinds of R-group reference error in the entries returned by
 * RgroupInfo.collectRgroups, each behind its own switch. Missing R-groups are positive ids with R
 * atoms but no members. Unused R-groups have no R atoms, or only R atoms that are already flagged.
 * Circular references are chains of nests that lead back to the starting group. Each search adds
 * atoms to one shared list and marks the offending entry invalid. The unused search reads that
 * list, so it must run after the missing search. The result counts invalid entries, not atoms.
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
 * Checker for detecting R-group reference errors.
 */
@CheckerInfo(
name = "R-group Reference Error Checker",
localMenuName = "R-group Reference Error",
description = "Detects molecules containing R-group reference errors",
noErrorMessage = "No invalid R-group reference found",
oneErrorMessage = "R-group has reference error",
moreErrorMessage = "R-groups have reference errors",
severity = CheckerSeverity.ERROR,
actionStringToken = "rgroupreferenceerror",
editorClassName = "beldetia.marvin.sketch.swing.modules.checker.editors.RgroupReferenceErrorCheckerEditor",
helpText = "Checker detects missing or inconsistent R-group references " +
        		"<table><tr>" +
        			"<td>&loz; Unused R-group</td>"+
        			"<td>&loz; Missing R-group</td>"+
        			"<td>&loz; Circular reference</td></tr>"
)
@Deprecated
public class RgroupReferenceErrorChecker extends AbstractStructureChecker {

    /**
     * These aliases are both the persisted names of the switches and the keys read by the
     * options-map constructor.
     */
    private static final String PROPERTY_KEY_CIRCULAR_REFERENCE = "circularReference";
    private static final String PROPERTY_KEY_MISSING_RGROUP = "missingRgroup";
    private static final String PROPERTY_KEY_UNUSED_RGROUP = "unusedRgroup";

    @Deprecated
    public final static String PROPERTY_KEY_SEARCH_MISSING_RATOM = "searchMissingRatom";
    public final static String PROPERTY_KEY_SEARCH_UNUSED_RGROUP = "searchUnusedRgroup";
    public final static String PROPERTY_KEY_SEARCH_MISSING_RGROUP = "searchMissingRgroup";
    @Deprecated
    public final static String PROPERTY_KEY_SEARCH_SELF_REFERENCE = "searchSelfReference";
    public final static String PROPERTY_KEY_SEARCH_CIRCULAR_REFERENCE = "searchCircularReference";

    /**
     * All three searches are on for the no-argument constructor.
     */
    @Persistent(alias = PROPERTY_KEY_UNUSED_RGROUP)
    private boolean searchUnusedRgroup = true;
    @Persistent(alias = PROPERTY_KEY_MISSING_RGROUP)
    private boolean searchMissingRgroup = true;
    @Persistent(alias = PROPERTY_KEY_CIRCULAR_REFERENCE)
    private boolean searchCircularReference = true;

    public RgroupReferenceErrorChecker() {
        super(StructureCheckerErrorType.RGROUP_REFERENCE_ERROR);
    }

    public RgroupReferenceErrorChecker(Map options) {
        super(StructureCheckerErrorType.RGROUP_REFERENCE_ERROR);
        // Boolean.parseBoolean gives false for a null value, so a key absent from the map turns
        // that search off. A value that is not a String fails the cast.
        searchUnusedRgroup = Boolean.parseBoolean((String)options.get(PROPERTY_KEY_UNUSED_RGROUP));
        searchMissingRgroup = Boolean.parseBoolean((String)options.get(PROPERTY_KEY_MISSING_RGROUP));
        searchCircularReference = Boolean.parseBoolean((String)options.get(PROPERTY_KEY_CIRCULAR_REFERENCE));
        // The help's names: missingratom (an R-group defined without its R-atom, i.e. unused),
        // missingrgroup and selfreference.
        searchUnusedRgroup |= Boolean.parseBoolean((String)options.get("missingratom"));
        searchMissingRgroup |= Boolean.parseBoolean((String)options.get(PROPERTY_KEY_MISSING_RGROUP.toLowerCase()));
        searchCircularReference |= Boolean.parseBoolean((String)options.get("selfreference"));
    }

    protected StructureCheckerResult check1(Molecule mol) {

        if (searchMissingRgroup == false && searchCircularReference == false && searchUnusedRgroup == false) {

            // user has switched off detection of each error type
            return null;
        }

        List rgroups = RgroupInfo.collectRgroups(mol);

        // A null list means no R-group was found, so nothing is reported.
        if (rgroups == null) {
            return null;
        }

        List invalidCandidates = new ArrayList();
        // Nothing is added to this list in this method, so the result always receives it empty.
        ArrayList invalidNests = new ArrayList();
        if (searchMissingRgroup) {

            // check for missing rgroups
            for (Iterator it=rgroups.iterator();it.hasNext();) {
                RgroupInfo ri = (RgroupInfo)it.next();
                // Ids of zero or below are skipped. The entry is marked invalid only from inside
                // the atom loop, so it is marked only when it has R atoms.
                if (ri.getId() > 0 && ri.getMembers().isEmpty()) {
                    for (Iterator es=ri.getAtoms().iterator();es.hasNext();) {
                        MolAtom atom = (MolAtom)es.next();
                        invalidCandidates.add(atom);
                        ri.setValid(false);
                    }
                }
            }
        }

        if (searchUnusedRgroup) {

            // check for invalid candidates
            for (int i=0;i<rgroups.size();i++) {
                // The outer loop repeats the full scan once per entry, so flags can spread along a
                // chain. Suppose R1 has no R atom, its member holds the only R2 atom, and R2 comes
                // first in the list. The first pass flags that atom through R1, and the second
                // pass then finds all of R2's atoms flagged and flags R2's members.
                for (Iterator it=rgroups.iterator();it.hasNext();) {
                    RgroupInfo ri = (RgroupInfo)it.next();
                    if (ri.getAtoms().isEmpty() || allContained(invalidCandidates,ri.getAtoms())) {
                        for (Iterator mit=ri.getMembers().iterator();mit.hasNext();) {
                            Molecule m = (Molecule)mit.next();
                            for (int k=0;k<m.getAtomCount();k++) {
                                // This check keeps member atoms unique in the list. The missing
                                // and circular searches add atoms without it.
                                if (!invalidCandidates.contains(m.getAtom(k))) {
                                    invalidCandidates.add(m.getAtom(k));
                                }
                                // A member with no atoms never reaches this line, so it leaves the
                                // entry valid.
                                ri.setValid(false);
                            }
                        }
                    }
                }
            }
        }

        if (searchCircularReference) {

            // detect circular nesting
            for (int i=0;i<rgroups.size();i++) {
                RgroupInfo ri = (RgroupInfo)rgroups.get(i);
                if (ri.getId() <= 0) {
                    continue;
                }
                for (int j=0;j<ri.getAtoms().size();j++) {
                    MolAtom atom = (MolAtom)ri.getAtoms().get(j);
                    // Nests line up with atoms by position. Each nest is an index into rgroups,
                    // and a negative value means no nest.
                    int nest = ((Integer)ri.getNests().get(j)).intValue();
                    // A fresh visited list is used for each atom. Take index 0 with an atom nested
                    // at 1, and index 1 with an atom nested at 0. From 0 the call records nest 0
                    // at index 1, sees that it equals indexFrom, and flags the atom. The same
                    // happens in the other direction.
                    if (nest >= 0 && isCircularlyReferenced(rgroups,i,nest,new ArrayList())) {
                        invalidCandidates.add(atom);
                        ri.setValid(false);
                    }
                }
            }
        }

        // The error description takes the number of invalid entries, whichever searches marked
        // them.
        if (!invalidCandidates.isEmpty()) {
            int invalids = 0;
            for (Iterator it=rgroups.iterator();it.hasNext();) {
                RgroupInfo ri = (RgroupInfo)it.next();
                if (!ri.isValid()) {
                    invalids++;
                }
            }
            return new RgroupCheckerResult(
                this,
                invalidCandidates,
                invalidNests,
                rgroups,
                StructureCheckerErrorType.RGROUP_REFERENCE_ERROR,
                mol,
                this.getErrorDescription(invalids),
                this.getName(),
                this.getLocalMenuName(),
                this.getHelpText(),
                this.getIcon());
        }

        return null;
    }

    /*
     * Checks if all atoms of tested list are present in list.
     */
    private boolean allContained(List list, List tested) {
        // An empty tested list yields true.
        for (Iterator it=tested.iterator();it.hasNext();) {
            MolAtom atom = (MolAtom)it.next();
            if (!list.contains(atom)) {
                return false;
            }
        }
        return true;
    }

    /*
     * Checks if atom specified by 'indexTo' (rgroup = rgroups.get(indexTo)) is referenced by atom from 'indexFrom' rgroup.
     * If yes then circular reference detected.
     */
    private boolean isCircularlyReferenced(List rgroups, int indexFrom, int indexTo, List indexToRefs) {

        // A nest pointing at the starting group itself counts as circular at once.
        if (indexFrom == indexTo) {
            return true;
        }

        RgroupInfo ri = (RgroupInfo)rgroups.get(indexTo);
        for (int i=0;i<ri.getAtoms().size();i++) {
            int nest = ((Integer)ri.getNests().get(i)).intValue();
            if (nest == -1) continue;
            // The visited list stops the recursion on cycles that never pass through indexFrom.
            // With 0→1, 1→2 and 2→1, index 2 is recorded and then index 1. Back at group 1 both
            // nests are already recorded, so the search ends with false.
            if (!indexToRefs.contains(Integer.valueOf(nest))) {
                indexToRefs.add(Integer.valueOf(nest));
                if (nest == indexFrom) {
                    return true;
                }
                // A group nested in itself, other than the starting one, adds no path back, so the
                // recursion is skipped.
                if (nest == indexTo) {
                    continue;
                }
                // A nest that leads nowhere leaves the later nests of the same rgroup to search.
                if (isCircularlyReferenced(rgroups,indexFrom,nest,indexToRefs)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Each deprecated accessor delegates to its renamed counterpart, so both names share one
     * field.
     */
    @Deprecated
    public boolean isSearchMissingRatom() {
        return this.isSearchUnusedRgroup();
    }
    public boolean isSearchUnusedRgroup() {
        return searchUnusedRgroup;
    }
    public boolean isSearchMissingRgroup() {
        return searchMissingRgroup;
    }
    @Deprecated
    public boolean isSearchSelfReference() {
        return this.isSearchCircularReference();
    }
    public boolean isSearchCircularReference() {
        return searchCircularReference;
    }

    /*
     * Setters.
     */
    @Deprecated
    public void setSearchMissingRatom(boolean searchMissingRatom) {
        this.setSearchUnusedRgroup(searchMissingRatom);
    }

    /**
     * Events use the PROPERTY_KEY_SEARCH_* names, not the persisted aliases. PropertyChangeSupport
     * fires nothing when the old and new values are equal.
     */
    public void setSearchUnusedRgroup(boolean searchUnusedRgroup) {
        boolean old = this.searchUnusedRgroup;
        this.searchUnusedRgroup = searchUnusedRgroup;
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SEARCH_UNUSED_RGROUP, old, this.searchUnusedRgroup);
    }

    public void setSearchMissingRgroup(boolean searchMissingRgroup) {
        boolean old = this.searchMissingRgroup;
        this.searchMissingRgroup = searchMissingRgroup;
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SEARCH_MISSING_RGROUP, old, this.searchMissingRgroup);
    }

    @Deprecated
    public void setSearchSelfReference(boolean searchSelfReference) {
        this.setSearchCircularReference(searchSelfReference);
    }

    public void setSearchCircularReference(boolean searchCircularReference) {
        boolean old = this.searchCircularReference;
        this.searchCircularReference = searchCircularReference;
        propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SEARCH_CIRCULAR_REFERENCE, old, this.searchCircularReference);
    }


    // Nothing to convert: this checker does not expand the molecule.
    @Override
    protected void convertResult(Molecule originalStructure,
            									Molecule expandedStructure,
            									StructureCheckerResult checkerResult, Map options, Map objectsToCompare) {
    }

    // The molecule is checked as it is, without expansion.
    @Override
    protected Molecule expandMolecule(Molecule molInput, Map options, Map objectsToCompare) {

        // The input is returned unchanged, which is why convertResult has nothing to map back.
        return molInput;
    }

}
