// Stand-in backend routes (part of StubServer): categories, goods lists and search (the category tree,
// hot words and goods lists are in Routes.catalogue(); the favourite heart in GoodsRoutes): the search by photo.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Base64;
import java.util.StringJoiner;

import static backend.StubServer.ok;

final class CatalogueRoutes {
    static void register(StubServer s) {
        // The goods whose stored picture is the uploaded image (the app sends it re-encoded, so the
        // pictures are compared pixel by pixel).
        s.on("api/goods/img_search", r -> {
            byte[] image = Base64.getDecoder().decode(r.s("image"));
            StringJoiner ids = new StringJoiner(",");
            int num = 0;
            for (JsonObject g : Routes.goods(s)) {
                String url = g.get("ImgUrl").getAsString();
                byte[] pic = s.files.get(url.substring(url.lastIndexOf('/') + 1));
                if (pic != null && (Arrays.equals(pic, image) || same(pic, image))) {
                    ids.add(g.get("SysNo").getAsString());
                    num++;
                }
            }
            JsonObject d = Routes.obj("num", new JsonPrimitive(num));
            d.addProperty("goods_id", ids.toString());
            return ok(d);
        });
    }

    /** true when both decode to pictures of one size whose pixels differ by less than 8 a channel on average. */
    private static boolean same(byte[] a, byte[] b) {
        try {
            BufferedImage x = ImageIO.read(new ByteArrayInputStream(a)), y = ImageIO.read(new ByteArrayInputStream(b));
            if (x == null || y == null || x.getWidth() != y.getWidth() || x.getHeight() != y.getHeight()) return false;
            long diff = 0;
            for (int i = 0; i < x.getWidth(); i++)
                for (int j = 0; j < x.getHeight(); j++)
                    for (int sh = 0; sh < 24; sh += 8)
                        diff += Math.abs((x.getRGB(i, j) >> sh & 255) - (y.getRGB(i, j) >> sh & 255));
            return diff < 8L * 3 * x.getWidth() * x.getHeight();
        } catch (IOException e) {
            return false;
        }
    }
}
