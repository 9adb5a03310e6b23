/*
 * Finds R-groups that refer back to themselves through nested R-group atoms. For each R-group with
 * a positive id, every member atom whose nest entry names another group starts a depth-first
 * search over nest references. An atom whose search returns to the starting group is reported, and
 * its group is marked invalid. The result carries the atoms, the R-group list and a count of
 * invalid groups, and the conversion overrides leave it on the query molecule unchanged.
 */
package beldetia.checkers;

import beldetia.checkers.result.RgroupCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.util.RgroupInfo;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@CheckerInfo(name = "Circular R-group Reference Checker", localMenuName = "Circular R-group Reference Checker", description = "Detects molecules containing circular R-group reference errors",
        severity = CheckerSeverity.ERROR, noErrorMessage = "No circular R-group reference found", oneErrorMessage = "circular R-group reference found", 
        moreErrorMessage = "circular R-group references found", actionStringToken = "circularrgroup,circularrgroupreference", helpText = "Checker detects circular R-group references")
public class CircularRGroupReferenceChecker extends AbstractStructureChecker {
    
    public CircularRGroupReferenceChecker() {
        super(StructureCheckerErrorType.CIRCULAR_RGROUP_REFERENCE);
    }
    
    @Override
    protected StructureCheckerResult check1(Molecule query) {

        // A null list means the query has no R-groups to examine.
        List rgroups = RgroupInfo.collectRgroups(query);
        
        if (rgroups == null) {
            return null;
        }

        List<MolAtom> reflist = new ArrayList();
        RgroupInfo rgroup;
        
        for (int i = 0; i < rgroups.size(); ++i) {
            rgroup = (RgroupInfo) rgroups.get(i);
            int rgrpid = rgroup.getId();
            if (rgrpid <= 0) {
                continue;
            }
            for (int j = 0; j < rgroup.getAtoms().size(); ++j) {
                MolAtom a = (MolAtom) rgroup.getAtoms().get(j);
                // Nest entries run parallel to the atom list and are used as indices into the
                // rgroups list; a negative entry means the atom refers to no group.
                int outrgrpid = ((Integer) rgroup.getNests().get(j)).intValue();
                if (outrgrpid < 0) {
                    continue;
                }
                // A fresh visited list for each atom lets every search start without state from
                // the previous one.
                if (hasCircularPath(rgroups, i, outrgrpid, new ArrayList())) {
                    reflist.add(a);
                    rgroup.setValid(false);
                }
            }
        }
        
        if (!reflist.isEmpty()) {
            
            // Several atoms of one group can be flagged, so the message counts invalid groups
            // rather than listed atoms.
            int invalidCount = 0;
            for (Object o : rgroups) {
                if (!((RgroupInfo)o).isValid()) {
                    invalidCount++;
                }
            }
                    
            return new RgroupCheckerResult(this, reflist, null, rgroups, StructureCheckerErrorType.CIRCULAR_RGROUP_REFERENCE, query, 
                    getErrorDescription(invalidCount), getName(), getLocalMenuName(), getHelpText(), getIcon());
        }
        return null;
    }
    
    /**
     * Returns true if a chain of nest references starting at group nextRgrp reaches curRgrp.
     * Example: group 0 has an atom nesting group 1 and group 1 has an atom nesting group 0; the
     * call (0, 1) reads group 1, meets entry 0 and returns true.
     */
    private boolean hasCircularPath(List rgroups, int curRgrp, int nextRgrp, List nestreflist) {

        if (curRgrp == nextRgrp) {
            return true;
        }
        
        RgroupInfo currentRgroup = (RgroupInfo) rgroups.get(nextRgrp);

        for (int i = 0; i < currentRgroup.getAtoms().size(); ++i) {
            
            int outrgrpid = ((Integer) currentRgroup.getNests().get(i)).intValue();
            if (outrgrpid == -1) {
                continue;
            }
            // Every group index enters nestreflist once, so a cycle that does not pass through
            // curRgrp cannot loop forever.
            if (nestreflist.contains(outrgrpid)) {
                continue;
            }
            nestreflist.add(outrgrpid);
            if (outrgrpid == curRgrp) {
                return true;
            }
            if (outrgrpid == nextRgrp) {
                continue;
            }
            if (hasCircularPath(rgroups, curRgrp, outrgrpid, nestreflist)) {
                return true;
            }
        }
        
        return false;
    }
    
    @Override
    protected void convertResult(Molecule query, Molecule mol, StructureCheckerResult checkerResults, Map atom2atomMap,
            Map bond2bondMap) {
        // do nothing
    }

    @Override
    protected Molecule expandMolecule(Molecule mol, Map atom2atomMap, Map bond2bondMap) {
        return mol;
    }
}
