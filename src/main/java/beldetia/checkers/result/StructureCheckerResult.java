package beldetia.checkers.result;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.List;
import java.util.Map;

import javax.swing.Icon;

/**
 * This interface describes the result produced by a {@link StructureChecker}.
 * The errorType describes the problem the {@link StructureChecker} found in the
 * structure. The {@link StructureFixer}s can use the {@link StructureCheckerErrorType}
 * to define the correction strategy.
 */
public interface StructureCheckerResult {
    /**
     * Provides access to the {@link StructureChecker} instance which produced this result.
     * @return the {@link StructureChecker} instance.
     */
    StructureChecker getSource();

    /**
     * Provides additional information about the error found by the {@link StructureChecker}.
     * @return the description.
     */
    String getDescription();

    /**
     * Returns the {@link StructureCheckerErrorType}. The {@link StructureFixer}s can use
     * this to define the correction strategy.
     * @return the {@link StructureCheckerErrorType}
     */
    StructureCheckerErrorType getErrorType();

    /**
     * Returns the {@link Molecule} the problem has been found in.
     * @return the {@link Molecule}
     */
    Molecule getMolecule();

    /**
     * Used to set the new {@link Molecule} the fixer produced.
     * @param molecule the fixed {@link Molecule}
     */
    void setMolecule(Molecule molecule);

    /**
     * This method allows to mark atoms in the found error.
     * @return the list of {@link MolAtom} objects.
     */
    List<MolAtom> getAtoms();

    /**
     * Sets the list of {@link MolAtom} for this result.
     * @param molAtoms the list of {@link MolAtom}
     */
    void setAtoms(List molAtoms);

    /**
     * This method allows to mark bonds in the found error.
     * @return the list of {@link MolBond}
     */
    List<MolBond> getBonds();

    /**
     * Sets the list of bonds for this result.
     * @param bonds the list of {@link MolBond}
     */
    void setBonds(List bonds);

    /**
     * Returns the name of this result.
     * @return the name
     */
    String getName();

    /**
     * Returns the name of the menu when using menu selection.
     * @return the local menu name
     */
    String getLocalMenuName();

    /**
     * Returns additional help text.
     * @return the help text
     */
    String getHelpText();

    /**
     * Returns the icon of the result.
     * @return the icon
     */
    Icon getIcon();

    /**
     * The checkers use this method to convert their atom, bond map 
     * references to the {@link Molecule} which is hold by this object.
     * @param molecule the molecule hold by this Object
     * @param convertData the atom, bond map
     */
    void convert(Molecule molecule, Map convertData);
}
