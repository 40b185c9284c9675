/*
 * Holds read-only travel data as static constants: a list of extra sights, a map of five cities
 * keyed by id, and a list of phrasebook entries. Each collection is built once during class
 * initialization and wrapped so that callers cannot add, remove or replace elements. findCity is
 * the only method. It passes the caller's id through AppPrefs.normalizeCity, looks the result up
 * in cities, and returns the Phu Quoc entry when nothing matches. The class is abstract and has no
 * instance members, so it is used through its static fields and method.
 */
package app.atlas;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import app.prefs.AppPrefs;

/**
 * City guides, extra sights and phrasebook entries.
 */
public abstract class CityGuide {
    /**
     * Seven sights kept apart from the cities map: they are not passed to the Phu Quoc City, so
     * code that wants them must read this list directly. Arrays.asList fixes the size and
     * unmodifiableList also blocks set, so any add, remove or set throws
     * UnsupportedOperationException. Because this is a raw List, elements come back as Object and
     * callers must cast them to Spot. Nothing checks the ids for duplicates, either within this
     * list or against the spots inside cities.
     */
    public static final List phuQuocSpots = Collections.unmodifiableList(Arrays.asList(
            new Spot("ganh-dau-cape", "Мыс Gành Dầu (смотровая на Камбоджу)",
                    "Тихий край севера острова, почти без туристов",
                    10.369819, 103.841483),
            new Spot("ho-quoc-pagoda", "Пагода Hộ Quốc на отвесной скале",
                    "Утренний свет над морем, 25 км к юго-востоку",
                    10.123523, 104.041145),
            new Spot("hon-thom-cable", "Канатная дорога Hòn Thơm (7,9 км над морем)",
                    "Самая длинная морская канатка мира из Sunset Town",
                    10.005689, 104.006757),
            new Spot("suoi-tranh-waterfall", "Водопад и джунгли Suối Tranh",
                    "Прохладная тропа в лесу и каменные чаши",
                    10.184321, 104.017654),
            new Spot("starfish-rach-vem", "Деревня на воде Rạch Vẹm и морские звёзды",
                    "Деревянные пирсы над мелководьем и свежий краб",
                    10.368846, 103.930143),
            new Spot("khem-beach", "Пляж Bãi Khem (белый как пудра песок)",
                    "Мягкая лазурная бухта на юге без больших волн",
                    10.036518, 104.027392),
            new Spot("chuon-chuon-cafe", "Видовой холм Chuồn Chuồn",
                    "Панорамный кофе с видом на Дыонг-Донг и залив",
                    10.209432, 103.964812)
    ));

    /**
     * Declared without type arguments, so values come out as Object and findCity casts them to
     * City. As a static final field with no initializer, it must be assigned exactly once, which
     * the static block does after filling a local map.
     */
    public static final Map cities;

    static {
        // The only spot held in a local before use. It becomes the first of the three spots passed
        // to the Phu Quoc City, while the other cities create all three inline. Its subtitle
        // carries a distance as fixed text, so nothing here recalculates it.
        Spot kingKong = new Spot(
                "king-kong",
                "King Kong Mart",
                "Продукты, SIM, аптека · 920 м",
                10.195236, 103.968248
        );
        // LinkedHashMap keeps insertion order, so iterating cities yields phuquoc, nhatrang,
        // danang, hochiminh, hanoi in that order. The keys are looked up only through
        // AppPrefs.normalizeCity in findCity, so a new key must be written in the form that method
        // produces, or findCity can never reach it.
        Map m = new LinkedHashMap<>();
        // Each City takes a display name, an uppercase label, an integer, three spots and three
        // strings that each start with a clock time. Those times are only text and are not parsed
        // or ordered here. This key is also the fallback literal in findCity, so renaming it
        // without changing that literal would make findCity return null for unknown ids.
        m.put("phuquoc", new City(
                "Фукуок",
                "ФУКУОК · ICT",
                38,
                kingKong,
                new Spot("dinh-cau", "Скалы и маяк Dinh Cậu", "Морской храм на мысе у заката", 10.217216, 103.956431),
                new Spot("su-muon", "Пагода Sư Muôn", "Тихий горный храм среди пальм", 10.200307, 103.985477),
                "09:00 · Пляж Sao Beach или Bãi Khem",
                "13:30 · Фо-бо + King Kong Mart / кофе",
                "17:15 · Закат в On The Rock или OCSEN"
        ));
        // Same argument shape as the Phu Quoc entry, with all three spots created inline. Spot ids
        // in this entry and the later ones carry a city prefix (nt-, dn-, hcm-, hn-), while the
        // Phu Quoc spots do not, and nothing enforces either form.
        m.put("nhatrang", new City(
                "Нячанг",
                "НЯЧАНГ · ICT",
                32,
                new Spot("nt-dam-market", "Рынок Дам (Chợ Đầm)", "Фрукты, сувениры, кофе и орехи", 12.2564, 109.1924),
                new Spot("nt-long-son", "Пагода Лонг-Сон и Белый Будда", "Панорама на город со статуи 24 м", 12.2512, 109.1806),
                new Spot("nt-oceanography", "Институт океанографии", "Большой аквариум и морской музей", 12.2078, 109.2145),
                "08:30 · Пляж Чан-Фу + морская набережная",
                "13:00 · Рынок Дам + бун-ча-ка и I-Resort",
                "17:00 · Чамские башни По-Нагар или Лотос"
        ));
        m.put("danang", new City(
                "Дананг",
                "ДАНАНГ · ICT",
                25,
                new Spot("dn-han-market", "Рынок Хан (Chợ Hàn)", "Кофе, шёлк, специи и фуд-корт", 16.0686, 108.2244),
                new Spot("dn-marble-mountains", "Мраморные горы (Ngũ Hành Sơn)", "Пещеры и панорама берега", 16.0029, 108.2636),
                new Spot("dn-pink-cathedral", "Розовый собор Дананга", "Неоготический собор у реки Хан", 16.0666, 108.2232),
                "08:30 · Пляж Ми-Кхе + утренний серф",
                "13:00 · Полуостров Сон-Тра и Леди Будда",
                "17:30 · Набережная у Моста Дракона"
        ));
        m.put("hochiminh", new City(
                "Хошимин",
                "ХОШИМИН · ICT",
                38,
                new Spot("hcm-ben-thanh", "Рынок Бен-Тхань (Chợ Bến Thành)", "Легендарный рынок и уличная еда", 10.7725, 106.698),
                new Spot("hcm-book-street", "Книжная улица Nguyễn Văn Bình", "Кофейни и тенистая аллея у собора", 10.7805, 106.7),
                new Spot("hcm-reunification", "Дворец Независимости", "Исторический памятник и парк", 10.7770, 106.6953),
                "09:00 · Собор Нотр-Дам + Почтамт и Книжная улица",
                "13:30 · Дом-кафе 42 Nguyễn Huệ + рынок Бен-Тхань",
                "18:00 · Вечерний бульвар Nguyễn Huệ и Bến Bạch Đằng"
        ));
        // Calling put again with a key that is already present would replace the earlier City and
        // keep that key's original position in iteration order. The five keys here are all
        // distinct, so the map ends with five entries.
        m.put("hanoi", new City(
                "Ханой",
                "ХАНОЙ · ICT",
                18,
                new Spot("hn-old-quarter", "Старый квартал («36 улиц»)", "Исторический центр, ремёсла и еда", 21.0341, 105.8515),
                new Spot("hn-train-street", "Улица поездов (Train Street)", "Кафе в 40 см от железной дороги", 21.0245, 105.8433),
                new Spot("hn-temple-literature", "Храм Литературы (Văn Miếu)", "Первый университет 1070 года", 21.0276, 105.8355),
                "08:30 · Озеро Хоанкьем + Храм Нгок-Сон",
                "13:00 · Бун-ча в Старом квартале + Храм Литературы",
                "17:30 · Яичный кофе у Train Street или Западное озеро"
        ));
        // Because m is a local, the wrapper is the only reference that outlives the block. After
        // this line no code can add, remove or replace entries, and put or remove on cities throws
        // UnsupportedOperationException.
        cities = Collections.unmodifiableMap(m);
    }

    /** Looks up a city by its normalized id, falling back to Phu Quoc when unknown. */
    public static City findCity(String id) {
        // The value normalizeCity returns is used as the exact key, so a match depends on it
        // producing the same strings used in the static block, such as phuquoc or hochiminh.
        String key = AppPrefs.normalizeCity(id);
        // get returns Object from the raw map, and the cast succeeds because the static block
        // stores only City values. A missing key gives null here instead of throwing. That
        // includes a null key if normalizeCity returns one, since LinkedHashMap accepts null keys.
        City c = (City) cities.get(key);
        // The fallback key is the literal phuquoc, which is not passed through normalizeCity and
        // is always present. So the method returns a City for any id that normalizeCity handles
        // without throwing. Example: an id that normalizes to danang returns the Дананг entry,
        // while one that normalizes to something outside the five keys returns the Фукуок entry.
        return c != null ? c : (City) cities.get("phuquoc");
    }

    /**
     * Twenty entries in declaration order. Categories repeat out of sequence (Кафе appears at
     * cafe-bill and again at chat-delicious), so code that groups by category must do the grouping
     * itself. Each entry passes an id, a category, the Vietnamese text, Russian and English
     * translations, and a Cyrillic pronunciation. Only taxi-home contains the {HOTEL} token, in
     * all four text fields, and nothing in this class replaces it. As with the other list, any
     * add, remove or set throws UnsupportedOperationException.
     */
    public static final List phrases = Collections.unmodifiableList(Arrays.asList(
            new Phrase(
                    "taxi-home",
                    "Такси",
                    "Cho tôi về {HOTEL}, làm ơn.",
                    "Отвезите меня в отель: {HOTEL}.",
                    "Please take me to {HOTEL}.",
                    "Тьо той ве {HOTEL}, лам ын"
            ),
            new Phrase(
                    "taxi-meter",
                    "Такси",
                    "Bật đồng hồ tính tiền nhé (theo đồng hồ).",
                    "Поездка по счётчику, пожалуйста.",
                    "Please use the meter.",
                    "Бат донг хо тинь тиен нье"
            ),
            new Phrase(
                    "taxi-stop",
                    "Такси",
                    "Cho tôi xuống ở đây ạ. Bao nhiêu tiền?",
                    "Остановите здесь, пожалуйста. Сколько с меня?",
                    "Stop here please. How much is it?",
                    "Тьо той суонг ы дай а. Бао ньеу тиен?"
            ),
            new Phrase(
                    "cafe-bill",
                    "Кафе",
                    "Tính tiền, làm ơn!",
                    "Счёт, пожалуйста!",
                    "Check, please!",
                    "Тинь тиен, лам ын"
            ),
            new Phrase(
                    "food-no-spicy",
                    "Еда",
                    "Không cay nhé (ít cay thôi).",
                    "Не остро, пожалуйста.",
                    "Not spicy, please.",
                    "Кхонг кай нье"
            ),
            new Phrase(
                    "drinks-no-sugar",
                    "Напитки",
                    "Không đường, ít đá nhé.",
                    "Без сахара и поменьше льда.",
                    "No sugar, less ice please.",
                    "Кхонг дыонг, ит да нье"
            ),
            new Phrase(
                    "coffee-milk",
                    "Напитки",
                    "Cho tôi một ly cà phê sữa đá / cà phê muối.",
                    "Мне ледяной кофе со сгущёнкой / солёный кофе.",
                    "One iced milk coffee / salted coffee, please.",
                    "Тьо той мот ли ка фе сыа да / ка фе муой"
            ),
            new Phrase(
                    "food-no-msg",
                    "Еда",
                    "Không bột ngọt (mì chính) và không rau mùi.",
                    "Без глутамата (MSG) и без кинзы.",
                    "No MSG and no cilantro, please.",
                    "Кхонг бот нгот ва кхонг зау муй"
            ),
            new Phrase(
                    "food-allergy",
                    "Здоровье",
                    "Tôi bị dị ứng hải sản và đậu phộng.",
                    "У меня аллергия на морепродукты и арахис.",
                    "I am allergic to seafood and peanuts.",
                    "Той би зи ынг хай сан ва дау фонг"
            ),
            new Phrase(
                    "food-takeaway",
                    "Еда",
                    "Gói phần này mang về giúp tôi nhé.",
                    "Упакуйте это с собой, пожалуйста.",
                    "Please pack this to go.",
                    "Гой фан най манг ве зюп той"
            ),
            new Phrase(
                    "market-price",
                    "Рынок",
                    "Cái này bao nhiêu tiền? Cân không nước nhé!",
                    "Сколько стоит? Взвесьте без воды и верёвок!",
                    "How much? Weigh without water please!",
                    "Кай най бао ньеу тиен? Кан кхонг ныок нье"
            ),
            new Phrase(
                    "market-discount",
                    "Рынок",
                    "Đắt quá! Giảm giá một chút được không?",
                    "Дорого! Можно сделать скидку немного?",
                    "Too expensive! Can you give a small discount?",
                    "Дат куа! Зам за мот чут дыок кхонг"
            ),
            new Phrase(
                    "pay-card",
                    "Оплата",
                    "Thanh toán bằng thẻ hoặc QR được không?",
                    "Можно оплатить банковской картой или QR?",
                    "Can I pay by card or QR?",
                    "Тхань тоан банг тхе хоак кью-ар дыок кхонг"
            ),
            new Phrase(
                    "hotel-checkin",
                    "Отель",
                    "Tôi đã đặt phòng trước. Cho tôi nhận phòng.",
                    "У меня есть бронь. Хочу заселиться в номер.",
                    "I have a reservation. Check-in please.",
                    "Той да дат фонг тыок. Тьо той нян фонг"
            ),
            new Phrase(
                    "hotel-wifi",
                    "Отель",
                    "Mật khẩu Wi-Fi là gì ạ?",
                    "Какой пароль от Wi-Fi?",
                    "What is the Wi-Fi password?",
                    "Мат кхау вай-фай ла зи а"
            ),
            new Phrase(
                    "hotel-bike",
                    "Отель",
                    "Tôi muốn thuê xe máy. Giá bao nhiêu một ngày?",
                    "Хочу арендовать скутер. Сколько стоит в день?",
                    "I want to rent a scooter. How much per day?",
                    "Той муон тхуэ сэ май. За бао ньеу мот нгай"
            ),
            new Phrase(
                    "health-pharmacy",
                    "Здоровье",
                    "Nhà thuốc gần nhất ở đâu ạ?",
                    "Подскажите, где ближайшая аптека?",
                    "Where is the nearest pharmacy?",
                    "Ня тхуок ган нят ы дау а"
            ),
            new Phrase(
                    "chat-toilet",
                    "Общение",
                    "Cho hỏi nhà vệ sinh ở đâu ạ?",
                    "Извините, где здесь туалет?",
                    "Excuse me, where is the restroom?",
                    "Тьо хой ня ве шинь ы дау а"
            ),
            new Phrase(
                    "chat-hello",
                    "Общение",
                    "Xin chào! Cảm ơn bạn rất nhiều!",
                    "Здравствуйте! Большое спасибо!",
                    "Hello! Thank you very much!",
                    "Син чао! Кам ын бан зат ньеу!"
            ),
            new Phrase(
                    "chat-delicious",
                    "Кафе",
                    "Rất ngon! Hẹn gặp lại!",
                    "Очень вкусно! До скорой встречи!",
                    "Delicious! See you again!",
                    "Зат нгон! Хен гап лай!"
            )
    ));

}
