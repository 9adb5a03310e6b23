/*
 * Loads solvent SMILES from a bundled resource at construction and compares each fragment of a
 * multi-fragment, non-reaction molecule against them. check1 writes the fragments as unique SMILES
 * twice, once plain and once from a clone whose atoms carry map numbers equal to index plus 1. It
 * relies on both lists having the same fragment order, so a fragment matched in the plain list is
 * traced to atom indices through the same position in the mapped list. Matched atoms are returned
 * with SOLVENT or SOLVENT_AMBIGOUS as the error type, or null is returned when nothing matches.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Detects solvents. If the fragment has a non-solvent component
 * and a solvent component then it is a solvent error. 
 * If the fragment has more than one solvent component then it is an ambigous solvent error.
 * If the fragment consists of solvent atoms only then it is also an ambigous solvent error.
 */
@CheckerInfo(
    name = "Solvent Checker",
    localMenuName = "Solvent",
    description = "Detects common solvents appearing by a main component",
    noErrorMessage = "No solvent found",
    oneErrorMessage = "solvent found",
    moreErrorMessage = "solvents found",
    actionStringToken = "solvent",
    helpText = "Checker detects common solvents appearing by a main component"
)
public class SolventChecker extends AbstractStructureChecker {

	/**
	 * Each line of the resource is one entry, and it must equal a fragment's unique SMILES exactly
	 * to match.
	 */
	final List solventSmiles ;

	public SolventChecker() {
		super(StructureCheckerErrorType.SOLVENT);		
		solventSmiles =  new ArrayList();
		BufferedReader reader = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/beldetia/checkers/resource/solvents.smiles")));
		String line;
		try {
			while ((line = reader.readLine()) != null) {	
				solventSmiles.add(line);
			}	
			reader.close();
		} catch (IOException e) {
			// After a read error the list is emptied, so no fragment can match and check1 returns
			// null.
			solventSmiles.clear();
		}

	}

	@Override
	protected synchronized StructureCheckerResult check1(Molecule m) {
		// Single-fragment molecules and reactions are not checked and give null.
		if (m.getFragCount() != 1 && !(m instanceof RxnMolecule)){
			Molecule clone = m.cloneMolecule();

			List smilesWithOrdinaryNumbers = Arrays.asList(clone.toFormat("smiles:u").split("\\."));
			// atom maps encode the atom indices into the SMILES of each fragment
			for (int i = 0; i < clone.getAtomCount(); i++) {
				// Only the clone is mapped, so m keeps its own map numbers; maps start at 1, and
				// the parse below subtracts 1 to get back the atom index.
				clone.getAtom(i).setAtomMap(i+1);			
				
			}
			List smilesWithAtomIndices = Arrays.asList(clone.toFormat("smiles:u").split("\\."));
			Set<String> solventFragmentsWithIndices = new HashSet<String> ();
			Set<String> ordinarySolvents = new  HashSet<String> ();
			// Two copies of the same solvent give one entry in ordinarySolvents but two in
			// solventFragmentsWithIndices, because their mapped SMILES differ.
			for (Iterator i = solventSmiles.iterator(); i.hasNext();) {
				String solvent = (String)i.next();
				
				for (int j = 0; j < smilesWithOrdinaryNumbers.size(); j++) {

					if (solvent.equals(smilesWithOrdinaryNumbers.get(j))){
						ordinarySolvents.add((String) smilesWithOrdinaryNumbers.get(j));
						solventFragmentsWithIndices.add((String) smilesWithAtomIndices.get(j));
					}					
				}
			}
			List solventAtoms = new ArrayList();
			for (Iterator i = solventFragmentsWithIndices.iterator(); i.hasNext();) {
				String fragment = (String)i.next();
				// Splitting on "]" leaves each bracket atom as text such as "[CH3:3", so the text
				// after the colon is its map number, 3 here, which selects atom index 2 of m.
				String[] atoms = fragment.split("]");
				for (int k = 0; k < atoms.length; k++) {
					String atomToken = atoms[k];

					int colon = atomToken.indexOf(':');
					if (colon != -1){

						String mapNumber = atomToken.substring(colon+1);
						if (mapNumber == "") continue;

						solventAtoms.add(m.getAtom(Integer.parseInt(mapNumber)-1));
					}
				}
			}
			boolean noSolvent = solventFragmentsWithIndices.size()== 0 ;
			// Ambiguous means two or more distinct solvent SMILES matched, or every atom of the
			// molecule lies in a solvent fragment.
			boolean ambigous = ordinarySolvents.size() >1 || solventAtoms.size() == m.getAtomCount();
			StructureCheckerErrorType type = ambigous ? StructureCheckerErrorType.SOLVENT_AMBIGOUS : StructureCheckerErrorType.SOLVENT;
			// The message count is the number of matched fragments, with repeated copies of one
			// solvent each counted.
			return noSolvent ? null : new DefaultStructureCheckerResult(this,
					solventAtoms, new ArrayList(), type,
					m, getErrorDescription(solventFragmentsWithIndices.size()), getName(),
					getLocalMenuName(), getHelpText(), getIcon());
		}

		return null;

	}

}
