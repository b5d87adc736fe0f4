/*
 * Adds a redstone-emitting kind of keycard scanner. On enable it registers the scanner item and a
 * recipe that surrounds an unpaired scanner with redstone. Pairing a matching scanner appends its
 * location string to the "data" list in scanners.data. On each scan whose frame location is in
 * that list, the block the frame hangs on becomes a redstone block and is restored after the
 * configured delay.
 */
package me.TorsaTec.keycardredstone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.TorsaTec.keycard.API.APIUtils;
import me.TorsaTec.keycard.API.KeyCardScanEvent;
import me.TorsaTec.keycard.API.ScannerPairEvent;
import me.TorsaTec.keycardredstone.Utils.EnableShit;
import me.TorsaTec.keycardredstone.Utils.PluginFile;
import me.TorsaTec.keycardredstone.Utils.StringUtils;
import me.TorsaTec.recipesredone.ModernRecipe;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.entity.ItemFrame;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class KeyCardRedstone extends JavaPlugin implements Listener {

	/**
	 * Persistent store of paired redstone scanner locations, read and written by both event
	 * handlers.
	 */
	PluginFile scannerFile = new PluginFile(this, "scanners.data");

	@Override
	public void onEnable() {
		EnableShit.handleOnEnable(this, this, "-1");

		APIUtils.registerScannerItem(getRedstoneScanner());

		//ModernRecipes
		Map<Character, ItemStack> recipeMap = new HashMap<>();
		recipeMap.put('r', new ItemStack(Material.REDSTONE));
		recipeMap.put('i', APIUtils.getUnpairedScanner());
		// 'X' maps to null; the pattern rows use X for every slot outside the 3x3 ring of redstone
		// around the unpaired scanner.
		recipeMap.put('X', null);
		Map<Character, ItemStack> rewardsMap = new HashMap<>();
		rewardsMap.put('i', getRedstoneScanner());
		rewardsMap.put('X', null);
		new ModernRecipe("rrr", "rir", "rrr", "XXX", "XXX", "XXX", recipeMap, "iXX", "XXX", "XXX", "XXX", "XXX", "XXX", rewardsMap, "", false);

	}

	@Override
	public void onDisable() {
		getLogger().info("KeyCardRedstone from ExampleDev shutting down. Bshzzzzzz");

	}

	@EventHandler
	public void onScannerPair(ScannerPairEvent e){
		// isSimilar compares type and meta but not amount, so only items built like
		// getRedstoneScanner() are recorded.
		if(e.getScannerItem().isSimilar(getRedstoneScanner())){
			List<String> locStrings;
			if(scannerFile.contains("data")){
				locStrings = scannerFile.getStringList("data");
			}else{
				locStrings = new ArrayList<>();
			}
			// Nothing checks for an existing entry, so pairing the same spot twice stores the
			// string twice.
			locStrings.add(StringUtils.toLocString(e.getScannerLocation(), false, false, null));
			scannerFile.set("data", locStrings);
			scannerFile.save();
		}
	}

	@EventHandler
	public void onScan(KeyCardScanEvent e){
		List<String> locStrings;
		if(scannerFile.contains("data")){
			locStrings = scannerFile.getStringList("data");
		}else{
			locStrings = new ArrayList<>();
		}
		// The frame location goes through the same toLocString options used when pairing, so the
		// strings match exactly.
		if(locStrings.contains(StringUtils.toLocString(e.getFrame().getLocation(), false, false, null))){
			Location loc = StringUtils.fromLocString(StringUtils.toLocString(e.getFrame().getLocation(), false, false, null), false);
			ItemFrame frame = e.getFrame();
			BlockFace face = frame.getAttachedFace();
			//Block the frame is attached to
			Block b = loc.add(face.getModX(), face.getModY(), face.getModZ()).getBlock();
			// Captured before the block changes, so the scheduled task can put back the original
			// block.
			BlockState previousState = b.getState();
			if(previousState.getType().equals(Material.REDSTONE_BLOCK)) //prevents scanner from pumping redstone when redstone is already being pumped
				return;
			b.setType(Material.REDSTONE_BLOCK);
			b.getState().update();
			Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {

				@Override
				public void run() {
					// update(true) forces the saved type back even though the block is now a
					// redstone block.
					previousState.update(true);
				}
			}, getConfig().getLong("Redstone_Pulse"));
		}
	}

	/*
	 * CONFIG STUFF
	 */

	private ItemStack getRedstoneScanner(){
		ItemStack scanner = new ItemStack(Material.STONE_BUTTON);
		ItemMeta meta = Bukkit.getItemFactory().getItemMeta(Material.STICK);
		meta.setDisplayName(StringUtils.makeColors(getConfig().getString("Scanner_Item_Unpaired_Name")));
		List<String> lore;
		if(getConfig().contains("Scanner_Item_Unpaired_Lore")){
			lore = getConfig().getStringList("Scanner_Item_Unpaired_Lore");
		}else{
			lore = new ArrayList<>();
		}
		// Each lore line is colour-formatted in place before being set on the meta.
		for(int i = 0; i < lore.size(); i++)
			lore.set(i, StringUtils.makeColors(lore.get(i)));
		meta.setLore(lore);
		scanner.setItemMeta(meta);
		return scanner;
	}

}
