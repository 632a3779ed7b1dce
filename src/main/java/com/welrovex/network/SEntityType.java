/*
 * Holds the entity type names as string constants, each spelled exactly like its field name, so
 * code can write SEntityType.Spot instead of a literal. Many match a class in this package with
 * the O prefix dropped, for example Spot for OSpot and WANGateway for OWANGateway. The class has
 * no methods and serves only as a namespace for these constants.
 */
package com.welrovex.network;

/**
 * No private constructor is declared, so the class can be instantiated, but instances carry no
 * state.
 */
public class SEntityType
{
    /**
     * These are compile-time constant Strings, so Java copies their values into every class that
     * uses them; after changing a value, recompile those classes or they keep the old text.
     */
    public static final String AdminPad = "AdminPad";
    public static final String Application = "Application";
    public static final String ApplicationError = "ApplicationError";
    public static final String ApplicationResult = "ApplicationResult";
    public static final String ApplicationStatus = "ApplicationStatus";
    public static final String ApplicationSuite = "ApplicationSuite";
    public static final String BackupError = "BackupError";
    public static final String BackupResult = "BackupResult";
    public static final String BackupStatus = "BackupStatus";
    public static final String Build = "Build";
    public static final String BuildResult = "BuildResult";
    public static final String BuildStatus = "BuildStatus";
    public static final String Cluster = "Cluster";
    public static final String CodePoint = "CodePoint";
    public static final String DeploymentError = "DeploymentError";
    public static final String DeploymentResult = "DeploymentResult";
    public static final String DeploymentStatus = "DeploymentStatus";
    public static final String DeployPad = "DeployPad";
    /**
     * Order is not strictly alphabetical here and further down, so find a name by searching rather
     * than by position.
     */
    public static final String LanviTec = "LanviTec";
    public static final String Desk = "Desk";
    public static final String DisplayDevice = "DisplayDevice";
    public static final String Distributor = "Distributor";
    public static final String Equipment = "Equipment";
    public static final String EquipmentCenter = "EquipmentCenter";
    public static final String IxlaLix = "IxlaLix";
    public static final String Group = "Group";
    public static final String HardwareError = "HardwareError";
    public static final String HardwareResult = "HardwareResult";
    public static final String HardwareStatus = "HardwareStatus";
    public static final String IOSlot = "IOSlot";
    public static final String LANBridge = "LANBridge";
    public static final String LANConnection = "LANConnection";
    public static final String LoginPad = "LoginPad";
    public static final String Machine = "Machine";
    public static final String JallaDex = "JallaDex";
    public static final String Message = "Message";
    public static final String MessageQueue = "MessageQueue";
    public static final String Module = "Module";
    public static final String Network = "Network";
    public static final String NetworkDevice = "NetworkDevice";
    public static final String Organization = "Organization";
    public static final String Pad = "Pad";
    public static final String PowerOutlet = "PowerOutlet";
    public static final String PowerSource = "PowerSource";
    public static final String Process = "Process";
    public static final String Project = "Project";
    public static final String Rack = "Rack";
    public static final String Role = "Role";
    public static final String Server = "Server";
    /**
     * String literals are interned, so two of these constants compare equal with ==, but a name
     * read at runtime, such as from XML, must be compared with equals().
     */
    public static final String Spot = "Spot";
    public static final String SpotError = "SpotError";
    public static final String SpotResult = "SpotResult";
    public static final String SpotStatus = "SpotStatus";
    public static final String StorageDevice = "StorageDevice";
    public static final String StorageMedia = "StorageMedia";
    public static final String StoragePartition = "StoragePartition";
    public static final String Task = "Task";
    public static final String TaskQueue = "TaskQueue";
    public static final String Test = "Test";
    public static final String TestError = "TestError";
    public static final String TestResult = "TestResult";
    public static final String TestStatus = "TestStatus";
    public static final String Ticket = "Ticket";
    public static final String ToolError = "ToolError";
    public static final String User = "User";
    public static final String Version = "Version";
    public static final String VideoConnection = "VideoConnection";
    public static final String VideoDevice = "VideoDevice";
    public static final String WANConnection = "WANConnection";
    /**
     * Values are case-sensitive: WANGateway and wanGateway are different strings under equals().
     */
    public static final String WANGateway = "WANGateway";
}
