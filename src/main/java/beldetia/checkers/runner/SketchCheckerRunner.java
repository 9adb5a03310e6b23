/*
 * Checks a clone of the molecule and ties each atom, bond, S-group and R-group member of the clone
 * to its counterpart in the original by position. setMolecule() stores the original, then clones
 * it and rebuilds the maps; getMolecule() returns the clone, so every check run by the base class
 * works on it. convertResult() hands the original and the maps to each result, so results can
 * refer to the original's objects. Invalid checkers are skipped instead of stopping the run.
 */
package beldetia.checkers.runner;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.configuration.reader.ConfigurationReader;
import beldetia.marvin.sketch.swing.modules.checker.CheckerResultWrapper;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.Sgroup;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A {@link CheckerRunner} which runs the checkers on a clone of the molecule
 * and maps the atoms, bonds, S-groups and R-group members of the clone to
 * those of the original molecule, so the results can be converted back.
 */
public final class SketchCheckerRunner extends BasicCheckerRunner {
    private Molecule clonedMolecule;
    /**
     * Holds the identity maps under fixed keys for each result's convert(); the values are the map
     * objects themselves, so clearing and refilling them keeps this map current.
     */
    private final Map convertData = new HashMap();
    /**
     * Identity maps compare keys by reference, so distinct atoms that are equal by equals() still
     * get their own entries.
     */
    private final Map molAtomSketchMolAtomMap = new IdentityHashMap();
    private final Map molBondSketchMolBondMap = new IdentityHashMap();
    private final Map sgroupSketchSgroupMap = new IdentityHashMap();
    private final Map rgroupAtomSketchRgroupAtomMap = new IdentityHashMap();
    private final Map rgroupMemberSketchRgroupMemberMap = new IdentityHashMap();

    /**
     * Constructs an instance with the supported checkers.
     * @param configurationReader the configurationReader
     */
    public SketchCheckerRunner(final ConfigurationReader configurationReader) {
        super(configurationReader);
        setIgnoreConfigurationErrors(true);
        convertData.put("atomAtomMap", molAtomSketchMolAtomMap);
        convertData.put("bondBondMap", molBondSketchMolBondMap);
        convertData.put("sgroupSgroupMap", sgroupSketchSgroupMap);
        convertData.put("rgroupRgroupMap", rgroupMemberSketchRgroupMemberMap);
    }

    /**
     * Sets the molecule to use. The atom and bond maps are created
     * from a clone of it.
     * @param molecule the molecule
     */
    public void setMolecule(final Molecule molecule) {
        // Must come first: the mapping reads this.molecule, the field this call sets.
        super.setMolecule(molecule);
        cloneAndMapComponents(molecule);
    }

    protected Molecule getMolecule() {
        return clonedMolecule;
    }

    private void cloneAndMapComponents(final Molecule molecule) {
        clonedMolecule = molecule.cloneMolecule();
        // Cleared so a new molecule leaves no entries of the previous clone behind.
        molAtomSketchMolAtomMap.clear();
        molBondSketchMolBondMap.clear();
        sgroupSketchSgroupMap.clear();
        rgroupAtomSketchRgroupAtomMap.clear();
        rgroupMemberSketchRgroupMemberMap.clear();
        // Relies on the clone keeping the order of the original: atom i of the clone maps to atom
        // i of the original, and bonds and S-groups likewise.
        for(int i = 0; i < clonedMolecule.getAtomCount(); i++) {
            final MolAtom atom = clonedMolecule.getAtom(i);
            molAtomSketchMolAtomMap.put(atom, this.molecule.getAtom(i));
        }
        for(int i = 0; i < clonedMolecule.getBondCount(); i++) {
            final MolBond bond = clonedMolecule.getBond(i);
            molBondSketchMolBondMap.put(bond, this.molecule.getBond(i));
        }
        for(int i = 0; i < clonedMolecule.getSgroupCount(); i++) {
            final Sgroup sgroup = clonedMolecule.getSgroup(i);
            sgroupSketchSgroupMap.put(sgroup, this.molecule.getSgroup(i));
        }
        // R-group member atoms and bonds go into the same maps as those of the root, so one lookup
        // serves both.
        if(clonedMolecule instanceof RgMolecule && molecule instanceof RgMolecule) {
            final RgMolecule clonedMol = (RgMolecule) clonedMolecule;
            final RgMolecule sketchMol = (RgMolecule) molecule;
            for(int i = 0; i < clonedMol.getRgroupCount(); i++) {
                for(int k = 0; k < clonedMol.getRgroupMemberCount(i); k++) {
                    final Molecule cloned = clonedMol.getRgroupMember(i, k);
                    final Molecule member = sketchMol.getRgroupMember(i, k);
                    rgroupMemberSketchRgroupMemberMap.put(cloned, member);
                    for(int j = 0; j < cloned.getAtomCount(); j++) {
                        final MolAtom atom = cloned.getAtom(j);
                        molAtomSketchMolAtomMap.put(atom, member.getAtom(j));
                    }
                    for(int j = 0; j < cloned.getBondCount(); j++) {
                        final MolBond bond = cloned.getBond(j);
                        molBondSketchMolBondMap.put(bond, member.getBond(j));
                    }
                }
            }
        }
    }

    protected void convertResult(final StructureCheckerResult result) {
        // The molecule field holds the original, not the clone that getMolecule() returns.
        result.convert(molecule, convertData);
    }

    public List getFixers(final StructureCheckerResult result) {
        // Unwraps a CheckerResultWrapper so the fixer lookup works on the result inside it.
        return super.getFixers(result instanceof CheckerResultWrapper ? ((CheckerResultWrapper) result).getResult() : result);
    }
}
