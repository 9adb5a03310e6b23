/*
 * Rebuilds metallocenes as multicenter groups. For each metal in a MetalloceneCheckerResult it
 * picks five-membered rings, preferring rings bonded to the metal and filling up with the rings
 * nearest in space, as measured by minDistance. Each chosen ring becomes a MulticenterSgroup whose
 * central atom is joined to the metal by a coordinate bond. Ring and metal charges are set to
 * zero, and finally the bonds listed in the result are removed.
 */
package beldetia.fixers;

import beldetia.checkers.StructureCheckerErrorType;
import beldetia.checkers.result.MetalloceneCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.MulticenterSgroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fixes structure warning: converts multiple metallocenes to coordinative
 * multicenter representations, pairing each metal with rings by distance.
 * 
 * 
 */
@Fixes({StructureCheckerErrorType.METALLOCENE_AMBIGUOUS, StructureCheckerErrorType.METALLOCENE})
@FixerInfo(name = "Fix Multiple Metallocenes", description = "Converts multiple metallocenes to coordinative multicenter representations by identif\u00eding corresponding parts by distances.", actionStringToken = "converttometalloceneform")
public class DistanceBasedMetalloceneFixer extends AbstractStructureFixer {
	@Override
	public boolean fix(StructureCheckerResult structureCheckerResult) {
		// Only this result type carries the ring and metal lists, so any other result is rejected
		// without changes.
		if (!(structureCheckerResult instanceof MetalloceneCheckerResult)) return false;
		MetalloceneCheckerResult metalloceneResult = (MetalloceneCheckerResult) structureCheckerResult;
		Molecule molecule = metalloceneResult.getMolecule();
		List<MolBond> bonds = metalloceneResult.getBonds();
		List<List<MolAtom>> fiveLongRings = metalloceneResult.getFiveLongRings();
		List<MolAtom> metalAtoms = metalloceneResult.getMetalAtoms();

		Map<MolAtom, List<List<MolAtom>>> ringsByMetal = new HashMap<MolAtom, List<List<MolAtom>>>();
		for (MolAtom metalAtom : metalAtoms) {
			List<List<MolAtom>> bondedRings = new ArrayList<List<MolAtom>>();
			List<MolAtom> closest = null;
			List<MolAtom> second = null;

			for (List<MolAtom> fiveLongRing : fiveLongRings) {
				boolean gotBonded = false;
				for (int i = 0; i < fiveLongRing.size() && !gotBonded; i++) {
					MolAtom atom = fiveLongRing.get(i);
					MolBond bond = atom.getBondTo(metalAtom);
					if (bond != null) {
						bondedRings.add(fiveLongRing);
						gotBonded = true;
					}
				}
				// Keeps the nearest and second-nearest rings by minDistance, with ties going to
				// the later ring. Example: distances A 1.2, B 0.9, C 1.5 give closest B and second
				// A.
				if (closest == null) closest = fiveLongRing;
				else if (minDistance(metalAtom, fiveLongRing) <= minDistance(metalAtom, closest)) {
					second = closest;
					closest = fiveLongRing;
				} else if (second == null || minDistance(metalAtom, fiveLongRing) <= minDistance(metalAtom, second)) second = fiveLongRing;
			}
			// Exactly two bonded rings are used as they are. A single bonded ring is paired with
			// the nearest ring other than itself. Zero bonded rings, or more than two, fall back
			// to the nearest two rings.
			if (bondedRings.size() == 2) {
				ringsByMetal.put(metalAtom, bondedRings);
			} else if (bondedRings.size() == 1) {
				if (!bondedRings.contains(closest)) bondedRings.add(closest);
				else bondedRings.add(second);
				ringsByMetal.put(metalAtom, bondedRings);
			} else {
				List<List<MolAtom>> pair = new ArrayList<List<MolAtom>>();
				pair.add(closest);
				pair.add(second);
				ringsByMetal.put(metalAtom, pair);
			}
		}

		// fix it here
		for (MolAtom metal : ringsByMetal.keySet()) {
			List<List<MolAtom>> rings = ringsByMetal.get(metal);
			for (List<MolAtom> ring : rings) {
				MulticenterSgroup msg = new MulticenterSgroup(molecule);
				for (MolAtom atom : ring) {
					atom.setCharge(0);
					msg.add(atom);
					for (int i = 0; i < atom.getBondCount(); i++) {
						// Every bond of the ring atom becomes aromatic, including any bond that
						// leads out of the ring.
						atom.getBond(i).setType(MolBond.AROMATIC);
					}
				}
				msg.addCentralAtom();
				molecule.addSgroup(msg, true);
				molecule.add(new MolBond(metal, msg.getCentralAtom(), MolBond.COORDINATE));
			}
			metal.setCharge(0);
		}

		// The result's bonds are removed only after the new coordinate bonds have been added.
		for (MolBond bond : bonds) {
			molecule.removeBond(bond);
		}

		return true;
	}


	// Returns Double.MAX_VALUE for an empty ring, so such a ring ranks behind any ring that has
	// atoms.
	private static double minDistance(MolAtom metal, List<MolAtom> fiveRing) {
		double min = Double.MAX_VALUE;
		for (MolAtom molAtom : fiveRing) {
			double distance = distanceBetween(metal, molAtom);
			if (distance < min) min = distance;
		}
		return min;
	}

	// Straight-line distance in three dimensions, from the x, y and z coordinates.
	private static double distanceBetween(MolAtom metal, MolAtom molAtom) {
		double dx = metal.getX() - molAtom.getX();
		double dy = metal.getY() - molAtom.getY();
		double dz = metal.getZ() - molAtom.getZ();
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}
}
