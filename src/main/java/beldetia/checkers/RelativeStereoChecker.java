/*
 * Reports chiral centers that share an AND or OR stereo group with at least one other chiral
 * center. check1 gets the chiral center indices from Stereochemistry. groupAtomsByStereo puts the
 * AND and OR centers into buckets keyed by group type and number. Every bucket holding more than
 * one atom adds all its atoms to the result.
 */
package beldetia.checkers;

import beldetia.calculations.stereo.Stereochemistry;
import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This checker detect molecules having multiple stereogenic center groups.
 */
@CheckerInfo(
    name = "Relative Stereo Checker",
    localMenuName = "Relative Stereo",
    description = "Detects molecules having multiple stereogenic center groups",
    noErrorMessage = "No stereogenic center group found",
    oneErrorMessage = "stereogenic center group found",
    moreErrorMessage = "stereogenic center groups found",
    severity = CheckerSeverity.WARNING,
    actionStringToken = "relativestereo",
    helpText = "Checker detects molecules having multiple stereogenic center groups"
)
public class RelativeStereoChecker extends AbstractStructureChecker {
    public RelativeStereoChecker() {
        super(StructureCheckerErrorType.RELATIVE_STEREO);
    }

    @Override
    protected StructureCheckerResult check1(final Molecule structure) {
        List atoms = new ArrayList();
        Stereochemistry ster = new Stereochemistry();
        ster.setMolecule(structure);
        // chiralCenters is read after setMolecule, so the indices refer to this structure.
        Map groups = groupAtomsByStereo(structure, ster.chiralCenters());
        for (Iterator it = groups.keySet().iterator(); it.hasNext();) {
            int key = (Integer) it.next();
            // Groups with a single center are ignored. Example: two AND centers with number 1
            // share key 993 and both are reported, while a lone OR center with number 1 is not.
            // HashMap iteration order is unspecified, so the order of atoms across groups is not
            // fixed.
            if (((List) groups.get(key)).size() > 1) {
                atoms.addAll((List) groups.get(key));
            }
        }
        if (atoms.isEmpty()) {
            return null;
        } else {
            // The error description counts atoms, not groups.
            return new DefaultStructureCheckerResult(this, atoms, new ArrayList(), errorType,
                    structure, getErrorDescription(atoms.size()), getName(),
                    getLocalMenuName(), getHelpText(), getIcon());
        }
    }

    private Map groupAtomsByStereo(Molecule structure, int[] chiralCenters) {
        Map groups = new HashMap();
        // A null index array yields an empty map and therefore no result.
        if (chiralCenters != null) {
            for (int id : chiralCenters) {
                MolAtom atom = structure.getAtom(id);
                // Only centers in OR or AND stereo groups are grouped; all other centers are
                // ignored.
                if (atom.getStereoGroupType() == MolAtom.STGRP_AND
                        || atom.getStereoGroupType() == MolAtom.STGRP_OR) {
                    int key = stereoGroupKey(atom);
                    // A list is created the first time its key appears, so each key maps to its
                    // centers in discovery order.
                    if (!groups.containsKey(key)) {
                        groups.put(key, new ArrayList());
                    }
                    List ga = (List) groups.get(key);
                    ga.add(atom);
                }
            }
        }
        return groups;
    }

    /**
     * Generates a key for the stereo group of the atom.
     */
    private static int stereoGroupKey(MolAtom atom) {
        // Distinct keys for different type and number pairs. For example, AND with number 1
        // gives 31*(31+1)+1 = 993, and OR with number 1 gives 31*(31+2)+1 = 1024.
        final int prime = 31;
        int result = 1;
        result = prime * result + (atom.getStereoGroupType() == MolAtom.STGRP_AND ? 1 : 2);
        result = prime * result + atom.getStereoGroupNumber();
        return result;
    }
}
