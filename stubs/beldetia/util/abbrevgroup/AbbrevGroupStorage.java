/*
 * Replacement of the toolkit's abbreviated group storage (outside code that can't be had). The
 * known abbreviations are CDK's list (org/openscience/cdk/depict/obabel_superatoms.smi: a SMILES
 * with "*" at the attachment, then the labels), and, where user abbreviations are allowed, the
 * same kind of lines in the file "user.abbrevgroup" of the user's configuration folder. Each
 * group is a template molecule: its atoms in one expanded superatom S-group.
 */
package beldetia.util.abbrevgroup;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.SuperatomSgroup;
import beldetia.util.DotfileUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class AbbrevGroupStorage {

    private static final String CDK_ABBREVIATIONS = "/org/openscience/cdk/depict/obabel_superatoms.smi";
    private static final String USER_ABBREVIATIONS = "user.abbrevgroup";

    private final String path;
    private final Map<String, Molecule> groups = new HashMap<>();
    private boolean userAbbreviationsAllowed;
    private Thread preload;

    /**
     * @param path the toolkit's own list, which is not shipped; CDK's list is read instead
     */
    public AbbrevGroupStorage(String path) {
        this.path = path;
    }

    public void setUserAbbreviationsAllowed(boolean allowed) {
        this.userAbbreviationsAllowed = allowed;
    }

    /**
     * Clears the groups loaded so far.
     */
    public void prepareLoading() {
        synchronized (groups) {
            groups.clear();
        }
    }

    /**
     * Starts loading the groups in the background.
     */
    public void startPreload() {
        preload = new Thread(this::load, "abbrevgroup-preload " + path);
        preload.start();
    }

    public void joinPreload() throws InterruptedException {
        if (preload != null) {
            preload.join();
        }
    }

    /**
     * The template of the group with the given label, or null.
     */
    public Molecule getAbbrevGroup(String label) {
        synchronized (groups) {
            return label == null ? null : groups.get(label);
        }
    }

    private void load() {
        try (InputStream in = AbbrevGroupStorage.class.getResourceAsStream(CDK_ABBREVIATIONS)) {
            load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Can not read the abbreviations", e);
        }
        if (userAbbreviationsAllowed && DotfileUtil.getDotFile(USER_ABBREVIATIONS).isFile()) {
            try (InputStream in = DotfileUtil.open(USER_ABBREVIATIONS)) {
                load(in);
            } catch (IOException e) {
                throw new IllegalStateException("Can not read the user abbreviations", e);
            }
        }
    }

    private void load(InputStream in) throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = r.readLine()) != null) {
            String[] parts = line.trim().split("\\s+");
            if (line.startsWith("#") || parts.length < 2) {
                continue;
            }
            Molecule template;
            try {
                template = createTemplate(parts[0], parts[1]);
            } catch (MolFormatException e) {
                // a line that is no valid group is skipped
                continue;
            }
            for (int i = 1; i < parts.length; i++) {
                // the labels of one line share the group, each with its own copy
                Molecule labelled = i == 1 ? template : template.cloneMolecule();
                labelled.getSgroup(0).setSubscript(parts[i]);
                synchronized (groups) {
                    groups.put(parts[i], labelled);
                }
            }
        }
    }

    private static Molecule createTemplate(String smiles, String label) throws MolFormatException {
        Molecule m = MolImporter.importMol(smiles, "smiles");
        SuperatomSgroup sg = new SuperatomSgroup(m);
        sg.setSubscript(label);
        MolAtom star = null;
        for (int i = 0; i < m.getAtomCount(); i++) {
            if (m.getAtom(i).getAtno() == MolAtom.STAR) {
                star = m.getAtom(i);
            }
        }
        if (star == null || star.getBondCount() != 1) {
            throw new MolFormatException("No single attachment in " + smiles);
        }
        sg.addAttachmentAtom(star.getLigand(0));
        m.removeAtom(star);
        for (int i = 0; i < m.getAtomCount(); i++) {
            sg.add(m.getAtom(i));
        }
        m.addSgroup(sg, false);
        return m;
    }
}
