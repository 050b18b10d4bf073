package com.lanralio.rarity.keep;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Runs the stand-in host with the mod, as the README's start does, in a game directory of the
 * test's own: the commands go to standard input, and out and log hold what came back.
 */
record Console(String out, String log) {
	static Console run(Path gameDir, boolean withTrinkets, String... commands) throws IOException, InterruptedException {
		String classPath = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
			.filter(entry -> withTrinkets || !Path.of(entry).getFileName().toString().startsWith("trinkets-"))
			.collect(Collectors.joining(File.pathSeparator));
		Path log = gameDir.resolve("stderr.log");
		Process process = new ProcessBuilder(ProcessHandle.current().info().command().orElseThrow(), "-cp", classPath,
			"net.fabricmc.loader.impl.launch.Launch")
			.directory(gameDir.toFile())
			.redirectError(log.toFile())
			.start();
		try (OutputStream in = process.getOutputStream()) {
			in.write((String.join("\n", commands) + "\nstop\n").getBytes(StandardCharsets.UTF_8));
		}
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		process.waitFor();
		return new Console(out, Files.readString(log));
	}

	static Console run(Path gameDir, String... commands) throws IOException, InterruptedException {
		return run(gameDir, true, commands);
	}

	/**
	 * Writes config/raritykeep.json before a run.
	 */
	static void config(Path gameDir, String json) throws IOException {
		Files.createDirectories(gameDir.resolve("config"));
		Files.writeString(gameDir.resolve("config/raritykeep.json"), json);
	}
}
