package beldetia.checkers.runner.configuration.reader;

import beldetia.checkers.StructureChecker;

import java.util.List;
import java.util.Map;

/**
 * Konfiguráció beolvasó: előállítja az ellenőrző objektumokat, illetve a
 * hibatípusokhoz tartozó alapértelmezett javítókat.
 */
public interface ConfigurationReader {
    /**
     * A konfiguráció alapján előállítja az ellenőrző objektumok listáját.
     * 
     * @return az ellenőrző objektumok listája
     */
    List<StructureChecker> getCheckerList();

    /**
     * A konfigurációban meghatározott alapértelmezett javítókat adja vissza
     * hibatípus szerint.
     * 
     * @return hibatípus és alapértelmezett javító összerendelés
     */
    Map getErrorTypeDefaultFixerMap();
}
