/*
 * Replacement of the toolkit's interface of expandable S-groups (outside code that can't be had).
 */
package beldetia.struc.sgroup;

public interface Expandable {

    /**
     * Expands the group into its atoms.
     * @param options no options are defined, 0
     * @return true if the group was contracted
     */
    boolean expand(int options);

    /**
     * Contracts the group into its superatom.
     * @param options no options are defined, 0
     * @return true if the group was expanded
     */
    boolean contract(int options);
}
