/*
 * Replacement of the toolkit's substructure searcher (outside code that can't be had): finds the
 * hits of a query in a target one after another.
 */
package beldetia.util.search;

import beldetia.struc.Molecule;

public interface MolSearcher {

    void setQuery(Molecule query);

    void setTarget(Molecule target);

    /**
     * The next hit of the query in the target.
     * @return the index of the target atom that each query atom matches, or null when there are
     * no more hits
     */
    int[] findNext() throws Exception;
}
