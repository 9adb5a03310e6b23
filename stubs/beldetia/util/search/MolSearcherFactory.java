/*
 * Replacement of the toolkit's searcher factory (outside code that can't be had). The searcher
 * hands the matching to CDK's SMARTS matching (SmartsPattern), on the target standardized as CDK
 * prepares it (rings and Daylight aromaticity); hits are distinct sets of target atoms.
 */
package beldetia.util.search;

import beldetia.struc.CDKBridge;
import beldetia.struc.Molecule;
import beldetia.util.ModuleNotAvailableException;

import java.util.Iterator;

import org.openscience.cdk.aromaticity.Kekulization;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.smarts.SmartsPattern;

public final class MolSearcherFactory {

    private MolSearcherFactory() {
    }

    public static MolSearcher createStandardizedMolSearch() throws ModuleNotAvailableException {
        return new SmartsSearcher();
    }

    private static final class SmartsSearcher implements MolSearcher {

        private SmartsPattern pattern;
        private Molecule target;
        private Iterator<int[]> hits;

        /**
         * Takes a query imported from SMARTS, whose name keeps the SMARTS text.
         */
        @Override
        public void setQuery(Molecule query) {
            pattern = SmartsPattern.create(query.getName(), CDKBridge.getBuilder());
            hits = null;
        }

        @Override
        public void setTarget(Molecule target) {
            this.target = target;
            hits = null;
        }

        @Override
        public int[] findNext() throws CDKException {
            if (hits == null) {
                IAtomContainer c = CDKBridge.toCDK(target);
                for (IBond b : c.bonds()) {
                    // aromatic bonds come without order: a Kekule form lets CDK perceive the
                    // aromaticity anew
                    if (b.getOrder() == IBond.Order.UNSET) {
                        Kekulization.kekulize(c);
                        break;
                    }
                }
                hits = pattern.matchAll(c).uniqueAtoms().iterator();
            }
            return hits.hasNext() ? hits.next() : null;
        }
    }
}
