package beldetia.checkers;

import static beldetia.checkers.CheckerTestSupport.check;
import static beldetia.checkers.CheckerTestSupport.checkFixCheck;
import static beldetia.checkers.CheckerTestSupport.count;
import static beldetia.checkers.CheckerTestSupport.mol;
import static beldetia.checkers.CheckerTestSupport.smiles;
import static beldetia.checkers.GroupRgroupReactionCheckersTest.rg;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.fixers.ConvertToIonicFormFixer;
import beldetia.fixers.CovalentCounterionFixer;
import beldetia.fixers.DistanceBasedMetalloceneFixer;
import beldetia.fixers.MapMoleculeFixer;
import beldetia.fixers.MapReactionFixer;
import beldetia.fixers.MetalloceneFixer;
import beldetia.fixers.RgroupAttachmentFixer;
import beldetia.fixers.RgroupReferenceFixer;
import beldetia.fixers.SubstructureFixer;
import beldetia.formats.MolImporter;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;
import beldetia.struc.sgroup.MulticenterSgroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The fixers of ions, maps, transforms, metallocenes and R-groups, each mending what its checker's
 * check1 finds on a molecule made for it; the written molecule shows the change.
 */
public class MappingTransformRgroupFixersTest {

    @Test
    public void covalentCounterionsMadeIonic() throws Exception {
        Molecule m = smiles("CC(=O)O[Na]");
        assertTrue(checkFixCheck("covalentcounterion->converttoionicform", m, CovalentCounterionFixer.class));
        // The Na-O bond is broken into an anion and a sodium cation.
        assertEquals("CC(=O)[O-].[Na+]", m.toFormat("smiles"));

        // the twin fixer that the same name leaves to the table entry: the metal takes its bond count
        m = smiles("CO[Mg]OC");
        assertTrue(new ConvertToIonicFormFixer().fix(new CovalentCounterIonChecker().check1(m)));
        // With two bonds, Mg becomes +2 and each oxygen becomes -1.
        assertEquals("C[O-].[Mg+2].[O-]C", m.toFormat("smiles"));
    }

    @Test
    public void moleculeMapped() throws Exception {
        Molecule m = smiles("CC(=O)O");
        assertTrue(checkFixCheck("missingatommap->mapmolecule", m, MapMoleculeFixer.class));
        // Maps are numbered 1 to 4 in atom order.
        assertEquals("[CH3:1][C:2](=[O:3])[OH:4]", m.toFormat("smiles"));
    }

    @Test
    public void reactionMapped() throws Exception {
        // a component's own check meets the licence: the result is built from the wrapped
        // checker's check1 of each component
        MissingAtomMapChecker missing = new MissingAtomMapChecker();
        ReactionMapErrorChecker map = new ReactionMapErrorChecker();
        RxnMolecule rxn = (RxnMolecule) smiles("CC(=O)O.OCC>>CC(=O)OCC.O");
        StructureCheckerResult r = map.createResult(rxn, List.of(missing.check1(rxn.getReactant(0)), missing.check1(rxn.getProduct(0))));
        assertTrue(new MapReactionFixer().fix(r));
        // Each product atom takes the map of a reactant atom of its element. The ester oxygen
        // takes 4 from the acid OH, and the water takes 5 from the ethanol OH.
        assertEquals("[CH3:1][C:2](=[O:3])[OH:4].[OH:5][CH2:6][CH3:7]>>[CH3:1][C:2](=[O:3])[O:4][CH2:6][CH3:7].[OH2:5]",
            rxn.toFormat("smiles"));
        for (Molecule c : List.of(rxn.getReactant(0), rxn.getReactant(1), rxn.getProduct(0))) {
            assertNull(missing.check1(c));
        }

        // no product atom has a reactant atom of its element
        rxn = (RxnMolecule) smiles("CC>>O");
        assertFalse(new MapReactionFixer().fix(map.createResult(rxn, List.of(missing.check1(rxn.getReactant(0))))));
        assertEquals("CC>>O", rxn.toFormat("smiles"));
    }

    @Test
    public void substructuresTransformed() throws Exception {
        // The transform sets the charges of the mapped atoms to zero and makes the N-O single bond
        // double.
        SubstructureChecker nitro = new SubstructureChecker("[N+:1](=[O:2])[O-:3]>>[N+0:1](=[O:2])=[O+0:3]");
        Molecule m = smiles("[O-][N+](=O)CC[N+](=O)[O-]");
        StructureCheckerResult r = nitro.check1(m);
        assertTrue(new SubstructureFixer().fix(r));
        // Both nitro groups are transformed, not only the first match.
        assertEquals("O=N(=O)CCN(=O)=O", m.toFormat("smiles"));
        assertNull(nitro.check1(m));

        // an added atom is laid out in 2D, the others stay where they were
        Molecule ether = mol("C 0 0 0;O 1.3 0 0", "1 2 1 0");
        // The transform adds an unmapped carbon, bonded to the oxygen.
        assertTrue(new SubstructureFixer().fix(new SubstructureChecker("[CH3:1][OH:2]>>[C:1][O:2]C").check1(ether)));
        assertEquals("COC", ether.toFormat("smiles"));
        assertEquals(1.3, ether.getAtom(1).getX());
        // The added carbon lies about 1.3 from the oxygen, within 0.01, like the drawn C-O bond.
        assertEquals(1.3, ether.getBond(1).getLength(), 0.01);

        // a result of another checker is not transformed
        assertFalse(new SubstructureFixer().fix(new CovalentCounterIonChecker().check1(smiles("O[Na]"))));
    }

    private static List<MolAtom> centresOn(Molecule m, MolAtom metal) {
        List<MolAtom> centres = new ArrayList<>();
        for (int i = 0; i < m.getSgroupCount(); i++) {
            // Every S-group here must be a multicentre one; any other kind fails the cast.
            MolAtom centre = ((MulticenterSgroup) m.getSgroup(i)).getCentralAtom();
            if (centre.getBondTo(metal) != null) {
                centres.add(centre);
            }
        }
        return centres;
    }

    @Test
    public void metalloceneMadeMulticentre() throws Exception {
        // Atom 5 is the iron, bonded to all ten ring carbons.
        Molecule m = smiles("C12=C3C4=C5C1[Fe]2345%10%11%12%13C6=C%10C%11=C%12C6%13");
        assertTrue(checkFixCheck("metallocene->fixmetallocene", m, MetalloceneFixer.class));
        String mol = m.toFormat("mol");
        // There is one ATTACH=ALL bond per ring, from its multicentre atom to the iron.
        assertEquals(2, count(mol, " ATTACH=ALL"), mol);
        assertEquals(2, centresOn(m, m.getAtom(5)).size());
        assertEquals(1, m.getFragCount(1));

        // the molfile (V3000) read back holds the two groups, not star atoms
        Molecule read = MolImporter.importMol(mol, "mol");
        assertEquals(2, check("multicenter", read).getAtoms().size());
        assertNull(check("metallocene", read));
        assertNull(check("staratom", read));
        // The molecule read back writes the same SMILES as the fixed one.
        assertEquals(m.toFormat("smiles"), read.toFormat("smiles"));
    }

    @Test
    public void metallocenesPairedByBondsAndDistances() throws Exception {
        // two cyclopentadienyl rings on each of two iron atoms, bonded by single bonds
        Molecule m = smiles("C1=CC=CC1[Fe]C1C=CC=C1.C1=CC=CC1[Fe]C1C=CC=C1");
        // The irons are atoms 5 and 16, each between two five-membered rings.
        assertTrue(checkFixCheck("metallocene->converttometalloceneform", m, DistanceBasedMetalloceneFixer.class));
        assertEquals(4, count(m.toFormat("mol"), " ATTACH=ALL"));
        assertEquals(2, centresOn(m, m.getAtom(5)).size());
        assertEquals(2, centresOn(m, m.getAtom(16)).size());

        // unbonded metals take the two rings nearest to them
        m = smiles("C1=CC=CC1.C1=CC=CC1.C1=CC=CC1.C1=CC=CC1.[Fe].[Fe]");
        // The dimension is set to 2 so that the distances below are used.
        m.setDim(2);
        for (int i = 0; i < 20; i++) {
            // Ring k (atoms 5k to 5k+4) stands at x = 10k, so the rings lie at x = 0, 10, 20 and
            // 30.
            m.getAtom(i).setXYZ(10 * (i / 5), i % 5, 0);
        }
        m.getAtom(20).setXYZ(4, 0, 0);
        m.getAtom(21).setXYZ(24, 0, 0);
        StructureCheckerResult r = new MetalloceneErrorChecker().check1(m);
        // With no metal-ring bonds, the pairing is ambiguous.
        assertEquals(StructureCheckerErrorType.METALLOCENE_AMBIGUOUS, r.getErrorType());
        assertTrue(new DistanceBasedMetalloceneFixer().fix(r));
        // the rings 0 and 1 on the iron at x = 4, the rings 2 and 3 on the one at x = 24
        for (int metal = 0; metal < 2; metal++) {
            List<Double> x = new ArrayList<>();
            for (MolAtom centre : centresOn(m, m.getAtom(20 + metal))) {
                x.add(centre.getX());
            }
            // The centres are sorted, because the order of the S-groups is not relied on.
            x.sort(null);
            // For the iron at x = 4, rings at 0 and 10 are 4 and 6 away. For the iron at x = 24,
            // rings at 20 and 30 are 4 and 6 away.
            assertEquals(List.of(20.0 * metal, 20.0 * metal + 10), x);
        }

        // A result from another checker is refused.
        assertFalse(new DistanceBasedMetalloceneFixer().fix(new CovalentCounterIonChecker().check1(smiles("O[Na]"))));
    }

    @Test
    public void rGroupAttachmentsAdded() throws Exception {
        // R1 has one single bond: O gets its attachment point, the double-bonded one turns single
        RgMolecule query = rg("C[1*]", 1, "O", 1, "[*:1]=C");
        assertTrue(checkFixCheck("rgroupattachmenterror->fixrgroupattachment", query, RgroupAttachmentFixer.class));
        // Both members end up with attachment point 1.
        assertEquals(2, count(query.toFormat("mol"), "M  APO  1   1   1"));

        // two atoms could carry the attachment: undecidable
        query = rg("C[1*]", 1, "CC");
        assertFalse(new RgroupAttachmentFixer().fix(new RgroupAttachmentErrorChecker().check1(query)));
        // When the fixer gives up, no attachment point is written.
        assertEquals(0, count(query.toFormat("mol"), "M  APO"));
        // one atom with two hydrogens can't carry three attachments
        query = rg("C[1*](C)C", 1, "O");
        assertFalse(new RgroupAttachmentFixer().fix(new RgroupAttachmentErrorChecker().check1(query)));
    }

    @Test
    public void unreferencedRgroupDefinitionsRemoved() throws Exception {
        // R2 is referenced from a member of R1, R4 only from a member of the unused R3
        RgMolecule query = rg("C[1*]", 1, "[*:1]C[2*]", 2, "[*:1]O", 3, "[*:1]N[4*]", 4, "[*:1]S");
        assertTrue(checkFixCheck("unusedrgroup->fixunusedrgroups", query, RgroupReferenceFixer.class));
        String mol = query.toFormat("mol");
        // Only R1 and R2 remain; R3 is unused and R4 is referenced only from R3.
        assertEquals(2, count(mol, "$RGP"), mol);
        // The remaining definitions keep their order and their ids.
        assertEquals(List.of(1, 2), List.of(query.getRgroupId(0), query.getRgroupId(1)));
    }

    @Test
    public void unusedRgroupsFixed() throws Exception {
        // The core references only R2, so R1 is unused.
        RgMolecule query = rg("C[2*]", 1, "[*:1]O", 2, "[*:1]N");
        StructureCheckerResult r = new RgroupReferenceErrorChecker().check1(query);
        assertTrue(new RgroupReferenceFixer().fix(r));
        assertEquals(1, query.getRgroupCount());
        // The remaining definition keeps id 2; ids are not renumbered.
        assertEquals(2, query.getRgroupId(0));
        assertNull(new RgroupReferenceErrorChecker().check1(query));
    }
}
