/*
 * Converts one metallocene into multicenter form. The first atom of the result's list is taken as
 * the metal, and the remaining atoms are grouped into rings of up to five by following bonds. Each
 * ring gets aromatic ring bonds, a MulticenterSgroup and a coordinate bond from the metal to the
 * group's central atom. Then the result's bonds are removed.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.MulticenterSgroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixes warning: converts metallocene to coordinative multicenter representation.
 * 
 * 
 */
@Fixes(StructureCheckerErrorType.METALLOCENE)
@FixerInfo(name = "Fix Metallocene", description = "Converts metallocenes to coordinative multicenter representation.", actionStringToken = "fixmetallocene")
public class MetalloceneFixer extends AbstractStructureFixer {
	@Override
	public boolean fix(StructureCheckerResult structureCheckerResult) {
		Molecule molecule = structureCheckerResult.getMolecule();

		List<MolAtom> atoms = structureCheckerResult.getAtoms();
		// Atoms are removed from the returned list as they are grouped, so the list's order
		// matters: element 0 must be the metal.
		MolAtom metal = atoms.remove(0);

		while (!atoms.isEmpty()) {
			MolAtom cur = atoms.remove(0);
			List<MolAtom> atomList = new ArrayList<MolAtom>();
			atomList.add(cur);

			while (!atoms.isEmpty() && atomList.size() < 5) {
				// When only one atom is left, it is appended without a bond check, which closes
				// the ring.
				if (atoms.size() == 1) {
					atomList.add(atoms.remove(0));
					continue;
				}
				MolAtom bonded = takeBondedAtom(atoms, cur);
				// Stops with false if no remaining atom bonds to the current one; rings already
				// built stay in the molecule.
				if (bonded == null) return false;
				cur = bonded;
				atomList.add(cur);
			}

			for (int i = 0; i < atomList.size(); i++) {
				MolAtom a1 = atomList.get(i);
				// The modulo wraps the last atom back to the first, so a five-atom ring gets five
				// aromatic bonds.
				MolAtom a2 = atomList.get((i + 1) % atomList.size());
				a1.getBondTo(a2).setType(MolBond.AROMATIC);
			}

			MulticenterSgroup msg = new MulticenterSgroup(molecule);
			for (MolAtom atom : atomList) {
				msg.add(atom);
			}
			msg.addCentralAtom();
			molecule.addSgroup(msg, true);
			molecule.add(new MolBond(metal, msg.getCentralAtom(), MolBond.COORDINATE));
		}

		List<MolBond> bonds = structureCheckerResult.getBonds();
		for (MolBond bond : bonds) {
			molecule.removeBond(bond);
		}
		return true;
	}

	/**
	 * Finds the first remaining atom bonded to cur, removes it from the list and returns it, or
	 * returns null if there is none.
	 */
	private MolAtom takeBondedAtom(List<MolAtom> atoms, MolAtom cur) {
		for (int i = 0; i < atoms.size(); i++) {
			MolAtom atom = atoms.get(i);
			if (atom.getBondTo(cur) != null) {
				atoms.remove(atom);
				return atom;
			}
		}
		return null;
	}
}
