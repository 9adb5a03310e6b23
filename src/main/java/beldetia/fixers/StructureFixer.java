package beldetia.fixers;

import beldetia.checkers.result.StructureCheckerResult;

/**
 * A fixer corrects the problem described by a {@link StructureCheckerResult}. The error types a
 * fixer can handle are given by its {@link Fixes} or {@link FixesExternal} annotation, its name,
 * description and priority by {@link FixerInfo}.
 */
public interface StructureFixer {

    /**
     * Fixes the problem of the result in the result's molecule.
     *
     * @param result the result of a checker
     * @return true if the problem was fixed
     */
    boolean fix(StructureCheckerResult result);

    /**
     * @return the name of the fixer
     */
    String getName();

    /**
     * Sets the name of the fixer.
     *
     * @param name the new name
     */
    void setName(String name);

    /**
     * @return the description of the fixer
     */
    String getDescription();

    /**
     * Sets the description of the fixer.
     *
     * @param description the new description
     */
    void setDescription(String description);

    /**
     * @return the descriptor holding the properties of the fixer
     */
    StructureFixerDescriptor getDescriptor();
}
