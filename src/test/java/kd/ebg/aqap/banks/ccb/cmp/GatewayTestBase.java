/*
 * Starts one gateway per test class, with its keys in a JUnit temporary folder and its data in a
 * CSV ledger, then gives each test a new host whose settings point at that gateway and those keys.
 * The ledger and ledgerBalance helpers read the same file, so expected balances follow the
 * ledger's contents. The gateway must be started before settings is called, because settings reads
 * gateway.getPort().
 */
package kd.ebg.aqap.banks.ccb.cmp;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import stub.BankGateway;
import stub.HostExample;

/** Starts the gateway stand-in on a free loopback port with its own keys; each test gets a host. */
@Timeout(120)
abstract class GatewayTestBase {
    /**
     * A relative path, so the tests must run with the project root as the working directory.
     */
    static final Path LEDGER = Paths.get("stubs/ledger.csv");

    @TempDir
    static Path keys;
    static BankGateway gateway;
    HostExample host;

    @BeforeAll
    static void startGateway() throws Exception {
        // Port 0 is passed, so the settings take the real port from getPort instead of a fixed
        // number.
        gateway = new BankGateway(0, keys, LEDGER);
    }

    @AfterAll
    static void stopGateway() {
        gateway.stop();
    }

    @BeforeEach
    void startHost() throws IOException {
        host = new HostExample(settings(""));
    }

    /**
     * Overrides come after the defaults, and Properties.load keeps the last value of a repeated
     * key, so "bizTypeNo=" in overrides turns that default into an empty string.
     */
    static Properties settings(String overrides) throws IOException {
        Properties settings = new Properties();
        // Backslashes are turned into slashes because Properties.load reads a backslash as an
        // escape, so a Windows path would lose its separators.
        settings.load(new StringReader("ip=localhost\nexchangePort=" + gateway.getPort()
                + "\nexchangeUri=/api/dtxg/online\nexchangeProtocol=HTTP\ntimeout=1\ncharset=UTF-8\ntenantId=T1"
                + "\nsystemNo=S1\nsystemName=TEST\nappId=test\nbizTypeNo=BT1\ndocSource=DS1\npayUnitNo=PU1"
                + "\nserverPublicKey=" + keys.resolve("bank-public.key").toString().replace('\\', '/')
                + "\nsignPrivateKey=" + keys.resolve("enterprise-private.key").toString().replace('\\', '/')
                + "\n" + overrides));
        return settings;
    }

    /** The ledger's transactions of the account, as {days before today, amount}. */
    static List<String[]> ledger(String accNo) throws IOException {
        // Rows starting with T are transactions: field 1 is the account, field 2 is days before
        // today, field 3 is the amount. Other rows, such as the A account rows, are dropped.
        return Files.readAllLines(LEDGER, StandardCharsets.UTF_8).stream().map(l -> l.split(","))
                .filter(f -> f[0].equals("T") && f[1].equals(accNo)).map(f -> new String[] {f[2], f[3]})
                .collect(Collectors.toList());
    }

    static BigDecimal ledgerBalance(String accNo, int daysAgo) throws IOException {
        // The balance at the end of the day N days ago is the sum of the transactions at least N
        // days old, starting from zero. For example, with 100, -20 and 7 at 5, 3 and 0 days ago,
        // the balance for day 3 is 80 and for day 0 is 87.
        return ledger(accNo).stream().filter(t -> Integer.parseInt(t[0]) >= daysAgo).map(t -> new BigDecimal(t[1]))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }
}
