package app.atlas;

/**
 * Immutable phrasebook entry; all fields are final and set once. CityGuide's list documents
 * what each text holds.
 */
public final class Phrase {

    public final String id;
    public final String category;
    public final String vn;
    public final String ru;
    public final String en;
    public final String phonetic;

    public Phrase(String id, String category, String vn, String ru, String en, String phonetic) {
        this.id = id;
        this.category = category;
        this.vn = vn;
        this.ru = ru;
        this.en = en;
        this.phonetic = phonetic;
    }
}
