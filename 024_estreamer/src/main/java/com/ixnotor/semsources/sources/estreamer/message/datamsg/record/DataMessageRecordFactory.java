/*
 * Turns a record-type tag read from an event stream into a populated record object. The caller
 * passes a DataStreamCursor and the already-decoded DataMessageRecordType, and one static method
 * does the rest. It picks a concrete IDataMessageRecord class for the type, then has that instance
 * read its own fields from the cursor. The method has three outcomes: a filled record, a
 * DataMessageRecordTypeNotSupportedException for types deliberately rejected, or null for types
 * with no case. No state is kept between calls, so each call stands alone.
 */
package com.ixnotor.semsources.sources.estreamer.message.datamsg.record;

import com.ixnotor.semsources.sources.estreamer.connection.DataStreamCursor;
import com.ixnotor.semsources.sources.estreamer.exception.DataMessageRecordTypeNotSupportedException;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.metadata.AccessControlPolicyNameMetadata;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.metadata.ClassificationMetadataRecord;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.metadata.CompliancePolicyMetadataRecord;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.metadata.ComplianceRuleMetadataRecord;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.metadata.DetectionEngineMetadataRecord;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.metadata.DetectionEngineMetadataRecordLegacy;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.metadata.InterfaceNameMetadata;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.metadata.ManagedDeviceMetadataRecord;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.metadata.PriorityMetadataRecord;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.metadata.RNAAttributeMetadataRecord;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.metadata.RNAClientApplicationMetadataRecord;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.metadata.RNAClientApplicationTypeMetadataRecord;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.metadata.RNACriticalityMetadataRecord;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.metadata.RNAFingerprintMetadataRecord;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.metadata.RNANetworkProtocolMetadataRecord;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.metadata.RNAScanTypeMetadataRecord;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.metadata.RNAServiceMetadataRecord;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.metadata.RNASourceApplicationMetadataRecord;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.metadata.RNASourceDetectorMetadataRecord;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.metadata.RNASourceTypeMetadataRecord;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.metadata.RNAVulnerabilityMetadataRecord;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.metadata.RuleMetadataRecord;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.metadata.SecurityZoneNameMetadata;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.metadata.ThirdPartyScannerVulnerabilityMetadataRecord;
import com.ixnotor.semsources.sources.estreamer.message.datamsg.record.metadata.UserMetadataRecord;

/**
 * A stateless dispatcher: it has no fields and only a static method, so callers never need an
 * instance and concurrent calls share nothing here beyond the cursor each caller supplies.
 */
public class DataMessageRecordFactory {
	
	/**
	 * Given an existing DataStreamCursor and DataMessageRecordType
	 * create the appropriate DataMessageRecord subclass
	 * and load into it the relevant data
	 */
	public static IDataMessageRecord createDataMessageRecord( DataStreamCursor cursor, DataMessageRecordType recordType ) throws DataMessageRecordTypeNotSupportedException, Exception {
		// Stays null unless a case below assigns it; the null check after the switch relies on
		// this starting value to tell "no class for this type" apart from a created record.
		IDataMessageRecord newRecord = null;
		
		// Switching on an enum reference means a null recordType throws NullPointerException here,
		// before any case runs and before the cursor is touched.
		switch( recordType ) {
			// Each supported case only constructs an empty record and breaks; no bytes are read
			// inside the switch, so all cursor access happens in one place after it.
			case ADDITIONAL_MAC_DETECTED_FOR_HOST:
				newRecord = new AdditionalMACDetectedRecord();
				break;
			case ADD_HOST_ATTRIBUTE:
				newRecord = new AddHostAttributeRecord();
				break;
			case CLIENT_APPLICATION_TIMEOUT:
				newRecord = new ClientApplicationTimeoutRecord();
				break;
			case DELETE_HOST_ATTRIBUTE:
				newRecord = new DeleteHostAttributeRecord();
				break;
			case DELETE_HOST_ATTRIBUTE_VALUE_LEGACY:
				// Rejected types throw straight out of the switch, so read is never called and the
				// cursor is left exactly where the caller positioned it; the caller must decide
				// how to skip or abandon the remaining bytes of this record.
				throw new DataMessageRecordTypeNotSupportedException( recordType );
			case FLOW_STATISTICS:
				newRecord = new FlowStatisticsRecord();
				break;
			case HOPS_CHANGE:
				newRecord = new HopsChangeRecord();
				break;
			case HOST_DELETED_HOST_LIMIT_REACHED:
				newRecord = new HostDeletedHostLimitReachedRecord();
				break;
			case HOST_DROPPED_HOST_LIMIT_REACHED:
				newRecord = new HostDroppedHostLimitReachedRecord();
				break;
			case HOST_IDENTIFIED_AS_ROUTER_OR_BRIDGE:
				newRecord = new HostIdentifiedAsRouterOrBridgeRecord();
				break;
			case HOST_IP_ADDRESS_CHANGED:
				newRecord = new HostIPAddressChangedRecord();
				break;
			case HOST_IP_ADDRESS_REUSED:
				newRecord = new HostIPAddressReusedRecord();
				break;
			case HOST_LAST_SEEN:
				newRecord = new HostLastSeenRecord();
				break;
			case HOST_TIMEOUT:
				newRecord = new HostTimeoutRecord();
				break;
			case MAC_INFORMATION_CHANGE:
				newRecord = new MACInformationChangeRecord();
				break;
			case NETBIOS_NAME_CHANGE:
				newRecord = new NetBIOSNameChangeRecord();
				break;
			case NEW_CLIENT_APPLICATION:
				newRecord = new NewClientApplicationRecord();
				break;
			// The enum name and the class name differ here (NEW_HOST_DETECTED builds
			// NewHostRecord), so search by case label rather than by matching names when adding or
			// tracing a type.
			case NEW_HOST_DETECTED:
				newRecord = new NewHostRecord();
				break;
			case NEW_NETWORK_PROTOCOL:
				newRecord = new NewNetworkProtocolRecord();
				break;
			case NEW_TCP_SERVICE:
				newRecord = new NewTCPServiceRecord();
				break;
			case NEW_TRANSPORT_PROTOCOL:
				newRecord = new NewTransportProtocolRecord();
				break;
			case NEW_UDP_SERVICE:
				newRecord = new NewUDPServiceRecord();
				break;
			case NEW_USER_IDENTIFICATION_EVENT:
				newRecord = new NewUserIdentificationEventRecord();
				break;
			case OS_CONFIDENCE_UPDATE:
				newRecord = new OSConfidenceUpdateRecord();
				break;
			case OS_INFORMATION_UPDATE:
				newRecord = new OSInformationUpdateRecord();
				break;
			// Metadata record classes come from the metadata subpackage imported above, while
			// event records such as the host and service changes live in this package; both kinds
			// share the same construct-then-read path.
			case RNA_ATTRIBUTE_METADATA:
				newRecord = new RNAAttributeMetadataRecord();
				break;
			case RNA_CLIENT_APPLICATION_METADATA:
				newRecord = new RNAClientApplicationMetadataRecord();
				break;
			case RNA_CLIENT_APPLICATION_TYPE_METADATA:
				newRecord = new RNAClientApplicationTypeMetadataRecord();
				break;
			case RNA_CRITICALITY_METADATA:
				newRecord = new RNACriticalityMetadataRecord();
				break;
			case RNA_FINGERPRINT_METADATA:
				newRecord = new RNAFingerprintMetadataRecord();
				break;
			case RNA_FLOW_CHUNKS:
				newRecord = new RNAFlowChunksRecord();
				break;
			case RNA_FLOW_STATISTICS:
				newRecord = new RNAFlowStatisticsRecord();
				break;
			case RNA_EVENT_DATA_LEGACY:
				// Another legacy layout rejected with the exception rather than null, so the
				// caller can tell a known but refused type from one this switch does not list.
				throw new DataMessageRecordTypeNotSupportedException( recordType );
			case RNA_NETWORK_PROTOCOL_METADATA:
				newRecord = new RNANetworkProtocolMetadataRecord();
				break;
			case RNA_SCAN_TYPE_METADATA:
				newRecord = new RNAScanTypeMetadataRecord();
				break;
			case RNA_SERVICE_METADATA:
				newRecord = new RNAServiceMetadataRecord();
				break;
			case RNA_USER_DELETE_CLIENT_APPLICATION:
				newRecord = new RNAUserDeleteClientApplicationRecord();
				break;
			case RNA_USER_DELETE_PROTOCOL:
				newRecord = new RNAUserDeleteProtocolRecord();
				break;
			case RNA_USER_SET_OS:
				newRecord = new RNAUserSetOSRecord();
				break;
			case RNA_USER_SET_SERVICE:
				newRecord = new RNAUserSetServiceRecord();
				break;
			case RNA_VULNERABILITY_METADATA:
				newRecord = new RNAVulnerabilityMetadataRecord();
				break;
			case RUA_USER_RECORD:
				newRecord = new RUAUserRecord();
				break;
			case SET_HOST_ATTRIBUTE_VALUE_LEGACY:
				throw new DataMessageRecordTypeNotSupportedException( recordType );
			// The SOURCE_* metadata labels map to classes with an RNA prefix; the mapping is fixed
			// only by these case lines.
			case SOURCE_APPLICATION_METADATA:
				newRecord = new RNASourceApplicationMetadataRecord();
				break;
			case SOURCE_DETECTOR_METADATA:
				newRecord = new RNASourceDetectorMetadataRecord();
				break;
			case SOURCE_TYPE_METADATA:
				newRecord = new RNASourceTypeMetadataRecord();
				break;
			case TCP_PORT_CLOSED:
				newRecord = new TCPPortClosedRecord();
				break;
			case TCP_PORT_TIMEOUT:
				newRecord = new TCPPortTimeoutRecord();
				break;
			case TCP_SERVICE_CONFIDENCE_UPDATE:
				newRecord = new TCPServiceConfidenceUpdateRecord();
				break;
			case TCP_SERVICE_INFORMATION_UPDATE:
				newRecord = new TCPServiceInformationUpdateRecord();
				break;
			case UDP_PORT_CLOSED:
				newRecord = new UDPPortClosedRecord();
				break;
			case UDP_PORT_TIMEOUT:
				newRecord = new UDPPortTimeoutRecord();
				break;
			case UDP_SERVICE_CONFIDENCE_UPDATE:
				newRecord = new UDPServiceConfidenceUpdateRecord();
				break;
			case UDP_SERVICE_INFORMATION_UPDATE:
				newRecord = new UDPServiceInformationUpdateRecord();
				break;
			case UPDATE_BANNER:
				newRecord = new UpdateBannerRecord();
				break;
			case UPDATE_HOST_ATTRIBUTE:
				newRecord = new UpdateHostAttributeRecord();
				break;
			case USER_ADD_CLIENT_APPLICATION:
				newRecord = new UserAddClientApplicationRecord();
				break;
			case USER_ADD_HOST:
				newRecord = new UserAddHostRecord();
				break;
			case USER_ADD_PROTOCOL:
				newRecord = new UserAddProtocolRecord();
				break;
			case USER_ADD_SCAN_RESULT:
				newRecord = new UserAddScanResultRecord();
				break;
			case USER_ADD_SERVICE:
				newRecord = new UserAddServiceRecord();
				break;
			case USER_DELETE_ADDRESS:
				newRecord = new UserDeleteAddressRecord();
				break;
			case USER_DELETE_ADDRESS_LEGACY:
				// The non-legacy USER_DELETE_ADDRESS above gets a record class, while this legacy
				// twin is refused; the same split repeats for several USER_* and host-attribute
				// types.
				throw new DataMessageRecordTypeNotSupportedException( recordType );
			case USER_DELETE_ATTRIBUTE_VALUE:
				newRecord = new UserDeleteAttributeValueRecord();
				break;
			case USER_DELETE_SERVICE:
				newRecord = new UserDeleteServiceRecord();
				break;
			case USER_DELETE_SERVICE_LEGACY:
				throw new DataMessageRecordTypeNotSupportedException( recordType );
			case USER_DROPPED_CHANGE_EVENT:
				newRecord = new UserDroppedChangeEventRecord();
				break;
			case USER_LOGIN_CHANGE_EVENT:
				newRecord = new UserLoginChangeEventRecord();
				break;
			case USER_REMOVED_CHANGE_EVENT:
				newRecord = new UserRemovedChangeEventRecord();
				break;
			case USER_SET_ATTRIBUTE_VALUE:
				newRecord = new UserSetAttributeValueRecord();
				break;
			case USER_SET_HOST_CRITICALITY:
				newRecord = new UserSetHostCriticalityRecord();
				break;
			case USER_SET_HOST_CRITICALITY_LEGACY:
				throw new DataMessageRecordTypeNotSupportedException( recordType );
			case USER_SET_INVALID_VULNERABILITIES:
				newRecord = new UserSetInvalidVulnerabilitiesRecord();
				break;
			case USER_SET_INVALID_VULNERABILITIES_LEGACY:
				throw new DataMessageRecordTypeNotSupportedException( recordType );
			case USER_SET_VALID_VULNERABILITIES:
				newRecord = new UserSetValidVulnerabilitiesRecord();
				break;
			case USER_SET_VALID_VULNERABILITIES_LEGACY:
				throw new DataMessageRecordTypeNotSupportedException( recordType );
			case VLAN_TAG_INFORMATION_UPDATE:
				newRecord = new VLANTagInformationUpdateRecord();
				break;
			case VULNERABILITY_CHANGE:
				newRecord = new VulnerabilityChangeRecord();
				break;
			// NEW_OS_EVENT is placed after the alphabetical run of cases, but case order has no
			// effect on which branch runs, since each label matches exactly one enum constant.
			case NEW_OS_EVENT:
				newRecord = new NewOperatingSystemRecord();
				break;
			case IDENTITY_CONFLICT_EVENT:
				newRecord = new IdentityConflictRecord();
				break;
			case IDENTITY_TIMEOUT_EVENT:
				newRecord = new IdentityTimeoutRecord();
				break;
			case THIRD_PARTY_SCANNER_METADATA:
				newRecord = new ThirdPartyScannerVulnerabilityMetadataRecord();
				break;
			case CLASSIFICATION_METADATA:
				newRecord = new ClassificationMetadataRecord();
				break;
			case CLASSIFICATION_RECORD_LEGACY:
				// Legacy classification records throw while the current CLASSIFICATION_METADATA
				// case above builds a record, so only the newer layout is ever parsed.
				throw new DataMessageRecordTypeNotSupportedException( recordType );
			case COMPLIANCE_EVENT:
				newRecord = new ComplianceEventRecord();
				break;
			case COMPLIANCE_EVENT_LEGACY:
				throw new DataMessageRecordTypeNotSupportedException( recordType );
			case COMPLIANCE_POLICY_METADATA:
				newRecord = new CompliancePolicyMetadataRecord();
				break;
			case COMPLIANCE_RULE_METADATA:
				newRecord = new ComplianceRuleMetadataRecord();
				break;
			case DETECTION_ENGINE_METADATA:
				newRecord = new DetectionEngineMetadataRecord();
				break;
			case DETECTION_ENGINE_RECORD_LEGACY_METADATA:
				// Unlike the other *_LEGACY labels, this legacy type is parsed, using its own
				// class, DetectionEngineMetadataRecordLegacy; do not fold it into the throwing
				// group.
				newRecord = new DetectionEngineMetadataRecordLegacy();
				break;
			case INTRUSION_EVENT_RECORD:
				// The intrusion event variants (INTRUSION_EVENT_RECORD, INTRUSION_EVENT_RECORD2,
				// INTRUSION_EVENT_RECORD3 and INTRUSION_EVENT_RECORD_IPV4 below) each get a
				// separate class, so a new variant needs both an enum constant and its own case
				// here.
				newRecord = new IntrusionEventRecord();
				break;
			case IPS_EVENT_RECORD_LEGACY:
				throw new DataMessageRecordTypeNotSupportedException( recordType );
			case IPS_IMPACT_ALERT:
				newRecord = new IntrusionImpactAlertDataRecord();
				break;
			case PACKET_RECORD:
				newRecord = new PacketRecord();
				break;
			case POLICY_VIOLATION_EVENT_LEGACY:
				throw new DataMessageRecordTypeNotSupportedException( recordType );
			// Both legacy policy-violation layouts are rejected; stacked throwing cases could
			// share one throw, but each currently has its own.
			case POLICY_VIOLATION_EVENT_LEGACY2:
				throw new DataMessageRecordTypeNotSupportedException( recordType );
			case PRIORITY_METADATA:
				newRecord = new PriorityMetadataRecord();
				break;
			case RULE_MESSAGE_LEGACY:
				throw new DataMessageRecordTypeNotSupportedException( recordType );
			case RULE_METADATA:
				newRecord = new RuleMetadataRecord();
				break;
			case USER_METADATA:
				newRecord = new UserMetadataRecord();
				break;
			case INTRUSION_EVENT_RECORD2:
				newRecord = new IntrusionEventRecord2();
				break;
			case INTRUSION_EVENT_RECORD3:
				newRecord = new IntrusionEventRecord3();
				break;
			case ACCESS_CONTROL_POLICY_NAME_METADATA:
				newRecord = new AccessControlPolicyNameMetadata();
				break;
			case INTERFACE_NAME_METADATA:
				newRecord = new InterfaceNameMetadata();
				break;
			case MANAGED_DEVICE_METADATA:
				newRecord = new ManagedDeviceMetadataRecord();
				break;
			case SECURITY_ZONE_NAME_METADATA:
				newRecord = new SecurityZoneNameMetadata();
				break;
			case INTRUSION_EVENT_RECORD_IPV4:
				newRecord = new IntrusionEventRecordIPv4();
				break;
			// Any enum constant not listed above lands here and leaves newRecord null without an
			// exception. For example, a constant added to DataMessageRecordType but not to this
			// switch returns null, and the cursor is not advanced.
			default:
				break;
		}
		
		// Types without a matching record class yield null
		if( newRecord != null ) {
			// read runs only on a freshly constructed record and is the only step that consumes
			// bytes; for PACKET_RECORD, a PacketRecord is built and then fills itself from the
			// cursor here. If read throws, the exception leaves this method and the partly filled
			// record is never returned.
			newRecord.read( cursor );
		}
		
		// Callers must handle a null result as well as the two exception paths: null means the
		// type had no case, while a non-null record has already completed read.
		return newRecord;
	}

}
