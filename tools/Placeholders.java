import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Paints the placeholder art of the packs: for each table NAME.txt under src/main/packs, NAME.png
 * at twice the logical size, each pattern "p x y w h [dx dy] # #RRGGBB word" a solid box of its
 * colour with the word on it. Run from the project root: java tools/Placeholders.java
 */
public class Placeholders {
	public static void main(String[] args) throws Exception {
		for (File pack : new File("src/main/packs").listFiles()) {
			File[] tables = pack.listFiles((d, n) -> n.endsWith(".txt"));
			if (tables == null) continue;
			for (File table : tables) paint(table);
		}
	}

	static void paint(File table) throws Exception {
		List<String[]> boxes = new ArrayList<>();
		int w = 1, h = 1;
		for (String line : Files.readAllLines(table.toPath())) {
			if (!line.startsWith("p ")) continue;
			String[] part = line.split("#", 2);
			String[] f = part[0].trim().split("\\s+");
			String note = part.length > 1 ? part[1].trim() : "";
			boxes.add(new String[] { f[1], f[2], f[3], f[4], note });
			w = Math.max(w, Integer.parseInt(f[1]) + Integer.parseInt(f[3]));
			h = Math.max(h, Integer.parseInt(f[2]) + Integer.parseInt(f[4]));
		}
		BufferedImage img = new BufferedImage(w * 2, h * 2, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		for (String[] b : boxes) {
			int x = Integer.parseInt(b[0]) * 2, y = Integer.parseInt(b[1]) * 2;
			int bw = Integer.parseInt(b[2]) * 2, bh = Integer.parseInt(b[3]) * 2;
			String[] note = b[4].split("\\s+", 2);
			Color c = note[0].startsWith("#") ? Color.decode(note[0]) : Color.GRAY;
			g.setColor(c);
			g.fillRect(x, y, bw, bh);
			g.setColor(c.darker());
			g.drawRect(x, y, bw - 1, bh - 1);
			if (note.length > 1) {
				g.setFont(new Font("DejaVu Sans", Font.BOLD, Math.max(8, Math.min(22, bh - 4))));
				boolean dark = c.getRed() * 299 + c.getGreen() * 587 + c.getBlue() * 114 < 128000;
				g.setColor(dark ? Color.WHITE : Color.BLACK);
				int tw = g.getFontMetrics().stringWidth(note[1]);
				g.drawString(note[1], x + (bw - tw) / 2, y + (bh + g.getFontMetrics().getAscent()) / 2 - 3);
			}
		}
		g.dispose();
		String name = table.getName().replace(".txt", ".png");
		ImageIO.write(img, "png", new File(table.getParentFile(), name));
	}
}
